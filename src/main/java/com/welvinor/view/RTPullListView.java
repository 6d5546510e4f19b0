package com.welvinor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotix.aqqd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的聊天记录列表。头部藏在顶端（负的上内边距），在列表顶端下拉时露出，
 * 拉过头部高度松手就回调OnRefreshListener，刷新完调用onRefreshComplete()收起。
 */
public class RTPullListView extends ListView implements OnScrollListener {
	/**
	 * DONE means the header is hidden. PULL_TO_REFRESH means it is partly shown.
	 * RELEASE_TO_REFRESH means it is pulled past its height. REFRESHING holds it fully open until
	 * onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private View arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int startY;
	private boolean isRecored;
	private int state = DONE;
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, this, false);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained before any layout to get the header's natural height, which the
		// negative top padding needs.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(spec, spec);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as an unselectable header, so it is row 0 and shifts adapter positions by one.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	/** 长按回调拿到的是适配器里的位置（不含头部），点在头部上不回调 */
	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		if (listener == null) {
			super.setOnItemLongClickListener(null);
			return;
		}
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts to the adapter position, e.g. with one header, list position 3 is item
				// 2.
				int index = position - getHeaderViewsCount();
				// Rows in the header or footer return false, so the long click is not consumed.
				if (index < 0 || getAdapter() == null || position >= getAdapter().getCount() - getFooterViewsCount()) {
					return false;
				}
				return listener.onItemLongClick(parent, view, index, id);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener the pull logic is skipped and the list scrolls normally.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pull is tracked only when the header row is first visible, i.e. the list is
				// at its top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing short of the header height cancels. Releasing past it starts the
				// refresh once.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecored = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// Tracking starts mid-gesture if the list reaches its top during the move.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				// While REFRESHING, pulls are ignored until onRefreshComplete resets the state.
				if (state != REFRESHING && isRecored) {
					// Dividing by RATIO adds resistance, e.g. a 300 px finger move reveals 100 px
					// of header.
					int pull = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned at its top while the header is being pulled.
						setSelection(0);
						if (pull <= 0) {
							state = DONE;
						} else if (pull < headContentHeight) {
							state = PULL_TO_REFRESH;
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pull <= 0) {
							state = DONE;
						} else if (pull >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
						}
					} else if (pull > 0) {
						state = PULL_TO_REFRESH;
					}
					changeHeaderViewByState();
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Padding follows the pull: pull 0 gives -headContentHeight (hidden), and
						// pull equal to the height gives 0 (fully shown).
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		arrowImageView.setVisibility(state == REFRESHING || state == DONE ? View.GONE : View.VISIBLE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			tipsTextview.setText("正在加载历史消息...");
			// REFRESHING keeps the header fully open, while DONE (default) hides it again.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsTextview.setText("下拉刷新");
			headView.setPadding(0, -headContentHeight, 0, 0);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新完成：记下时间，收起头部 */
	public void onRefreshComplete() {
		// Must be called after onRefresh, otherwise the list stays REFRESHING and ignores further
		// pulls.
		state = DONE;
		lastUpdatedTextView.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}
}
