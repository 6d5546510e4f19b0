package com.welvinor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xhanswer.CXHActivity;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.misavio.view.FaceConversionUtil;
import com.renvefen.data.GameData;
import com.talrotix.aqqd.R;
import com.welvinor.activity.KissPage;
import com.welvinor.activity.Main_ChatPage;
import com.welvinor.util.Main_GotyeVoicePlayClickListener;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录适配器：文字（含表情、状态、亲吻、猜谜）、图片、语音，分自己发的和Ta发的两边。
 * 亲吻消息点开KissPage看唇印（Ta发的还能吻回去），Ta发的谜题点开CXHActivity答题。
 */
public class Main_ChatMessageAdapter extends BaseAdapter {
	/**
	 * Each sent type is even and its received type is one more. getItemViewType and the mine test
	 * in getView rely on this, and all types must stay below getViewTypeCount.
	 */
	private static final int TYPE_SENT_TEXT = 0;
	private static final int TYPE_RECEIVED_TEXT = 1;
	private static final int TYPE_SENT_IMAGE = 2;
	private static final int TYPE_RECEIVED_IMAGE = 3;
	private static final int TYPE_SENT_VOICE = 4;
	private static final int TYPE_RECEIVED_VOICE = 5;
	/** 两条消息相隔超过5分钟才再显示时间 */
	private static final long TIME_GAP = 5 * 60;
	private static final Pattern STATUS_PATTERN = Pattern.compile("^\\[表情([0-7])\\]");

	private Main_ChatPage chatPage;
	private List<GotyeMessage> messageList;
	private LayoutInflater inflater;
	/** 已发出、还没有发送结果的消息 */
	private Set<Long> sendingIds = new HashSet<Long>();

	public Main_ChatMessageAdapter(Main_ChatPage chatPage, List<GotyeMessage> messageList) {
		this.chatPage = chatPage;
		this.messageList = messageList;
		this.inflater = LayoutInflater.from(chatPage);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public GotyeMessage getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Duplicates by id are ignored. Own messages stay marked as sending until updateMessage
	 * removes the id.
	 */
	public void addMsgToBottom(GotyeMessage msg) {
		if (indexOf(msg) < 0) {
			messageList.add(msg);
			if (isMine(msg)) {
				sendingIds.add(msg.getId());
			}
		}
		notifyDataSetChanged();
	}

	public void refreshData(List<GotyeMessage> list) {
		// When handed the same list object, clearing it would also empty the source, so only a
		// refresh is done.
		if (list != messageList) {
			messageList.clear();
			if (list != null) {
				messageList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	/** 发送结果回来了 */
	public void updateMessage(GotyeMessage msg) {
		sendingIds.remove(msg.getId());
		replace(msg);
	}

	public void downloadDone(GotyeMessage msg) {
		replace(msg);
	}

	private void replace(GotyeMessage msg) {
		int index = indexOf(msg);
		if (index >= 0) {
			messageList.set(index, msg);
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches by id, not by object, so the new object from a send or download result replaces the
	 * old one.
	 */
	private int indexOf(GotyeMessage msg) {
		for (int i = 0; i < messageList.size(); i++) {
			if (messageList.get(i).getId() == msg.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A message is mine only when the logged-in user's name equals the sender's; any null counts
	 * as Ta's.
	 */
	private boolean isMine(GotyeMessage msg) {
		GotyeUser me = GotyeAPI.getInstance().getCurrentLoginUser();
		return me != null && msg.getSender() != null && me.getName() != null && me.getName().equals(msg.getSender().getName());
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		GotyeMessage msg = getItem(position);
		// Image and audio have their own types; everything else, user data included, uses the text
		// layouts.
		int side = isMine(msg) ? 0 : 1;
		if (msg.getType() == GotyeMessageType.GotyeMessageTypeImage) {
			return TYPE_SENT_IMAGE + side;
		} else if (msg.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
			return TYPE_SENT_VOICE + side;
		}
		return TYPE_SENT_TEXT + side;
	}

	private int getLayout(int type) {
		switch (type) {
		case TYPE_SENT_IMAGE:
			return R.layout.talk_row_sent_picture;
		case TYPE_RECEIVED_IMAGE:
			return R.layout.talk_row_received_picture;
		case TYPE_SENT_VOICE:
			return R.layout.talk_row_sent_voice;
		case TYPE_RECEIVED_VOICE:
			return R.layout.talk_row_received_voice;
		case TYPE_RECEIVED_TEXT:
			return R.layout.talk_row_received_message;
		default:
			return R.layout.talk_row_sent_message;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GotyeMessage message = getItem(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = inflater.inflate(getLayout(type), parent, false);
		}
		boolean mine = type % 2 == 0;

		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		// Dates are in seconds, as the times-1000 for Date shows. With TIME_GAP at 300, a message
		// at 401 after one at 100 shows a time, but one at 400 does not.
		if (position == 0 || message.getDate() - getItem(position - 1).getDate() > TIME_GAP) {
			timestamp.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getDate() * 1000)));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			timestamp.setVisibility(View.GONE);
		}

		ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
		// Reset to the default first so a recycled row never keeps the other user's picture. user1
		// is used for own messages and user2 for Ta's.
		head.setImageResource(R.drawable.head_icon_user);
		String picurl = (mine ? QD_User_Data.getInstance().user1 : QD_User_Data.getInstance().user2).getPicurl();
		if (picurl != null && picurl.length() > 0) {
			Tools.getBitmapHead(chatPage, picurl, head, QD_User_Data.getInstance().head_round);
		}

		View sending = convertView.findViewById(R.id.pb_sending);
		// A layout may have no progress view, so it is checked for null.
		if (sending != null) {
			sending.setVisibility(sendingIds.contains(message.getId()) ? View.VISIBLE : View.GONE);
		}

		if (type == TYPE_SENT_IMAGE || type == TYPE_RECEIVED_IMAGE) {
			showImage(message, (ImageView) convertView.findViewById(R.id.iv_sendPicture));
		} else if (type == TYPE_SENT_VOICE || type == TYPE_RECEIVED_VOICE) {
			showVoice(message, (ImageView) convertView.findViewById(R.id.iv_voice), mine);
		} else {
			showText(message, (TextView) convertView.findViewById(R.id.tv_chatcontent), mine);
		}
		return convertView;
	}

	private void showImage(final GotyeMessage message, ImageView image) {
		String path = message.getMedia() == null ? null : message.getMedia().getPath();
		Bitmap bitmap = null;
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Keeps halving while the next halving still leaves a side at or above 120 dp. At
			// density 2, max is 240, so a 1000×800 image uses 4 and decodes at 250×200.
			int max = (int) (120 * chatPage.getResources().getDisplayMetrics().density);
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= max || options.outHeight / (options.inSampleSize * 2) >= max) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			// A missing or undecodable file shows the default icon and stays clickable.
			image.setImageResource(R.drawable.head_icon_user);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatPage.showImagePrev(message);
			}
		});
	}

	private void showVoice(GotyeMessage message, ImageView voice, boolean mine) {
		if (chatPage.getPlayingId() == message.getId()) {
			// Only the playing message gets the animated drawable; other rows get the still icon
			// when rebound.
			voice.setImageResource(mine ? R.anim.voice_to_icon : R.anim.voice_from_icon);
			((AnimationDrawable) voice.getDrawable()).start();
		} else {
			voice.setImageResource(mine ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
		}
		voice.setOnClickListener(new Main_GotyeVoicePlayClickListener(message, chatPage));
	}

	private void showText(final GotyeMessage message, TextView content, final boolean mine) {
		String text = message.getText();
		if (message.getType() == GotyeMessageType.GotyeMessageTypeUserData && message.getUserData() != null) {
			// User data bytes are decoded with the platform default charset.
			text = new String(message.getUserData());
		}
		if (text == null) {
			text = "";
		}
		int size = (int) content.getTextSize() + 10;
		SpannableString span = FaceConversionUtil.getInstace().getExpressionString(chatPage, text, size);
		Matcher status = STATUS_PATTERN.matcher(text);
		// Only a code at the very start, [表情0] to [表情7], becomes the matching status_N drawable at
		// twice the text size. If there is no such drawable, getIdentifier gives 0 and the text is
		// kept.
		if (status.find()) {
			// 状态消息：代码换成对应的状态图片
			int resId = chatPage.getResources().getIdentifier("status_" + status.group(1), "drawable", chatPage.getPackageName());
			if (resId != 0) {
				Drawable drawable = chatPage.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size * 2, size * 2);
				span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), status.start(), status.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		content.setText(span);

		// The extra data picks the click action. "kiss:" opens KissPage with the rest as points,
		// and "xiaohua:" on Ta's messages opens the riddle from its JSON.
		final String extra = message.getExtraData() == null ? "" : new String(message.getExtraData());
		if (extra.startsWith("kiss:")) {
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(chatPage, KissPage.class);
					intent.putExtra("points", extra.substring("kiss:".length()));
					// Ta的吻可以吻回去，结果由Main_ChatPage发出；自己的吻只能看
					intent.putExtra("iscankiss", !mine);
					if (mine) {
						chatPage.startActivity1(intent);
					} else {
						chatPage.startActivityForResult1(intent, QD_User_Data.getInstance().kisscode);
					}
				}
			});
		} else if (extra.startsWith("xiaohua:") && !mine) {
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject json = new JSONObject(extra.substring("xiaohua:".length()));
						Intent intent = new Intent(chatPage, CXHActivity.class);
						intent.putExtra("content", json.optString("context", ""));
						intent.putExtra("title", json.optString("answer", ""));
						intent.putExtra("words", json.optString("words", ""));
						chatPage.startActivityForResult1(intent, GameData.getInstance().returncode);
					} catch (JSONException e) {
						// Malformed riddle JSON is only logged and nothing opens.
						e.printStackTrace();
					}
				}
			});
		} else {
			// Setting a listener, even null, makes the view clickable. Clickable is turned off
			// afterwards so a recycled row drops its old click.
			content.setOnClickListener(null);
			content.setClickable(false);
		}
	}
}
