/*
 * Feeds a grid of chat background choices. Each cell shows the background image and its title,
 * plus a check mark only when that item is flagged as checked. setList must be called before the
 * grid renders because it also creates the inflater that getView uses. Until a list is set,
 * getCount reports zero cells.
 */
package com.welvinor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.base.ChatBg;
import com.welvinor.util.Tools;

import java.util.List;

public class ChatGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ChatBg> list;


	public ChatGridAdapter(Context con) {
		this.context = con;
	}

	public void setList(List<ChatBg> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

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


	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		if (convertView == null) {
			// A cell is inflated only when there is no view to reuse. The holder stored in the
			// view's tag caches the three child views, so recycled cells skip the findViewById
			// lookups.
			convertView = mInflater.inflate(R.layout.show_chat_grid, null);
			holder = new GridHolder();
			holder.chat_bg = (ImageView) convertView.findViewById(R.id.chat_bg);
			holder.chat_gou = (ImageView) convertView.findViewById(R.id.chat_gou);
			holder.chat_title = (TextView) convertView
					.findViewById(R.id.chat_title);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		ChatBg info = list.get(position);
		// A null entry skips binding, so a recycled cell keeps showing the item it last displayed.
		if (info != null) {
			holder.chat_bg.setImageResource(info.getChatbgid());
			holder.chat_bg.setImageBitmap(Tools.readBitMap(context, info.getChatbgid()));
			holder.chat_title.setText(info.getTitle());
			// Visibility is set in both branches because a recycled cell may still show the
			// previous item's check mark.
			if(info.isIscheck()){
				holder.chat_gou.setVisibility(View.VISIBLE);
			}else{
				holder.chat_gou.setVisibility(View.GONE);
			}
		}
		return convertView;
	}


	private class GridHolder {
		ImageView chat_bg,chat_gou;
		TextView chat_title;
	}
}
