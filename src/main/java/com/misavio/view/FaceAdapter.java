package com.misavio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotix.aqqd.R;

import java.util.List;

/**
 * 一页表情的适配器，空位不显示图片。
 */
public class FaceAdapter extends BaseAdapter {
	private List<ChatEmoji> data;
	private LayoutInflater inflater;

	public FaceAdapter(Context context, List<ChatEmoji> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ChatEmoji getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_face, parent, false);
		}
		ImageView iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
		ChatEmoji emoji = data.get(position);
		if (emoji.getId() == 0) {
			iv_face.setImageDrawable(null);
		} else {
			iv_face.setImageResource(emoji.getId());
		}
		return convertView;
	}
}
