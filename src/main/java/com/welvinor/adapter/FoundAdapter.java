/*
 * Backs a list of entries, each with a name, an icon, text and an unread counter badge. Row taps
 * go back to the owning screen through the Handler given to the constructor. Nothing is opened
 * here: each row posts a message with what=1 and arg1 set to its position, and the receiving
 * handler decides what to do. setList must run before any row is drawn because it creates the
 * inflater.
 */
package com.welvinor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.bean.Found;

import java.util.List;

public class FoundAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Found> list;
	private Handler handler;

	public FoundAdapter(Context con,Handler handler) {
		this.context = con;
		this.handler=handler;
	}

	public void setList(List<Found> list) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.show_found, null);
			holder = new Holder();
			holder.jlbg=(LinearLayout) convertView.findViewById(R.id.found_bg);
			holder.text = (TextView) convertView.findViewById(R.id.found_content);
			holder.qdname = (TextView) convertView.findViewById(R.id.found_name);
			holder.qdimg = (ImageView) convertView.findViewById(R.id.found_img);
			holder.mtip = (TextView) convertView.findViewById(R.id.mtip_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Found info = list.get(position);
		if (info != null) {
			holder.qdname.setText(info.getName());
			holder.qdimg.setImageResource(info.getImgres());
			holder.text.setText(info.getInfo());
			// The badge shows only for a positive count, so 3 shows "3". Zero or a negative count
			// hides it, which also clears a badge left on a recycled row.
			if (info.getUnread() > 0) {
				holder.mtip.setVisibility(View.VISIBLE);
				holder.mtip.setText(info.getUnread()+"");
			} else {
				holder.mtip.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so a recycled row reports its current
			// position and not the one it was first built for.
			holder.jlbg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.what=1;
					msg.arg1=position;
					handler.sendMessage(msg);
				}

			});
		}
		return convertView;
	}

	private class Holder {
		LinearLayout jlbg;
		ImageView qdimg;
		TextView qdname;
		TextView text;
		TextView mtip;
		TextView time;
	}
}
