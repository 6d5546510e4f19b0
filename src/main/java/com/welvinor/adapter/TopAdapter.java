/*
 * A ranking list adapter: each row shows a day count, a title, an avatar loaded through
 * Tools.getBitmapHead, and a rank marker. setList must be called before the list is shown, because
 * it also fetches the LayoutInflater that getView uses. Until then getCount reports zero rows, so
 * getView is not reached. Inflated rows are reused through a Holder kept in the view's tag.
 */
package com.welvinor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.bean.TopInfo;
import com.welvinor.util.Tools;

import java.util.List;

public class TopAdapter extends BaseAdapter {
	private Context context;
	private List<TopInfo> list;
	private LayoutInflater mInflater;
	private Handler handler;// 可以根据实际需要设置handler变量

	private int type = 0;
	/**
	 * Medal images for the first three ranks, indexed directly by list position 0 to 2.
	 */
	private int[] top_tags = new int[] { R.drawable.top_1, R.drawable.top_2,
			R.drawable.top_3 };

	public TopAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the list and obtains the inflater; it does not notify observers, so a caller showing
	 * new data must refresh the list itself.
	 */
	public void setList(List<TopInfo> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which keeps getView from being called before setList.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Only a new row pays for inflating and the six findViewById lookups; recycled rows
			// read the Holder back from the tag instead.
			convertView = mInflater.inflate(R.layout.show_top, null);
			holder = new Holder();
			holder.top_days = (TextView) convertView.findViewById(R.id.top_days);// 天数
			holder.top_name = (TextView) convertView.findViewById(R.id.top_name);// 称号
			holder.top_tag = (ImageView) convertView.findViewById(R.id.top_tag);// 排行
			holder.top_head = (ImageView) convertView
					.findViewById(R.id.top_head);// 头像
			holder.top_bg = (LinearLayout) convertView
					.findViewById(R.id.top_bg);// 背景
			holder.top_pm = (TextView) convertView.findViewById(R.id.top_pm);// 名次
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TopInfo info = list.get(position);

		if (info != null) {
			holder.top_days.setText(info.getTopdays());
			holder.top_name.setText(info.getTopname());
			Tools.getBitmapHead(context, info.getTopimg(), holder.top_head, 10);
			// Positions 0 to 2 show a medal image and hide the number; later rows show position
			// plus one, so position 3 shows "4". Both views get their visibility set in each
			// branch because a recycled row may have come from the other branch.
			if (position < 3) {
				holder.top_tag.setImageResource(top_tags[position]);
				holder.top_tag.setVisibility(android.view.View.VISIBLE);
				holder.top_pm.setVisibility(android.view.View.INVISIBLE);
			} else {
				holder.top_pm.setText((position + 1) + "");
				holder.top_pm.setVisibility(android.view.View.VISIBLE);
				holder.top_tag.setVisibility(android.view.View.INVISIBLE);
			}
			// Rows alternate backgrounds: odd positions are white, even positions such as 0 and 2
			// use top_item_bg.
			if (position % 2 == 1) {
				holder.top_bg.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
			} else {
				holder.top_bg.setBackgroundResource(R.drawable.top_item_bg);
			}
		}

		return convertView;
	}

	// 根据实际需要设置来的变量
	private class Holder {

		ImageView top_head;
		TextView top_days;
		TextView top_name;
		ImageView top_tag;
		TextView top_pm;
		LinearLayout top_bg;

	}

}
