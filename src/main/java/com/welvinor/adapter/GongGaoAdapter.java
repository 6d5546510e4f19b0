/*
 * Lists announcements with their content, time and a picture loaded from a URL. Tapping a row
 * opens GongGaoInfoActivity with that announcement's web address. The address gets the current
 * session id from QD_User_Data appended as a sessionid query parameter. setList must be called
 * before display because it also creates the inflater. A null list shows zero rows.
 */
package com.welvinor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.activity.GongGaoInfoActivity;
import com.welvinor.base.GongGao;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;

import java.util.List;

public class GongGaoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<GongGao> list;
	private Handler handler;

	public GongGaoAdapter(Context con,Handler handler) {
		this.context = con;
		this.handler=handler;
	}

	public void setList(List<GongGao> list) {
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
			convertView = mInflater.inflate(R.layout.show_gonggao, null);
			holder = new Holder();
			holder.jlbg=(LinearLayout) convertView.findViewById(R.id.found_bg);
			holder.text = (TextView) convertView.findViewById(R.id.found_content);
			holder.qdname = (TextView) convertView.findViewById(R.id.found_name);
			holder.qdimg = (ImageView) convertView.findViewById(R.id.gonggaoimg);
			holder.mtip = (TextView) convertView.findViewById(R.id.mtip_num);
			holder.time=(TextView) convertView.findViewById(R.id.qdtime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final GongGao info = list.get(position);
		if (info != null) {
			holder.text.setText(info.getContent());
			holder.time.setText(info.getTime());

			// Built with a plain "?" join, so base "p" with session "s1" gives "p?sessionid=s1".
			// The session id is read when the row is bound, not when it is tapped.
			final String url=info.getUrl()+"?sessionid="+QD_User_Data.getInstance().session_id;
			Tools.getBitmap(context,info.getGgimg(),holder.qdimg);
			// The listener is replaced on every bind, so a recycled row opens the address of the
			// announcement it now shows.
			holder.jlbg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context,GongGaoInfoActivity.class);
					// The final url copy captured above is the value the tapped row sends as the
					// "url" extra.
					intent.putExtra("url", url);
					context.startActivity(intent);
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
