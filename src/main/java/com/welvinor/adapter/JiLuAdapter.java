/*
 * Shows check-in records as list rows, each with the user's avatar loaded from a URL, a name, text
 * and a time. setList supplies the records and creates the inflater, so it must run before the
 * list draws. Until then getCount returns zero. Rows have no click handling.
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
import com.welvinor.bean.QianDao;
import com.welvinor.util.Tools;

import java.util.List;

public class JiLuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<QianDao> list;
	private Handler handler;

	public JiLuAdapter(Context con) {
		this.context = con;
	}

	public void setList(List<QianDao> list) {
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
		// A row is inflated only when there is no view to reuse. The holder in its tag caches the
		// four child views that are rebound for each position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.show_qdlog, null);
			holder = new Holder();
			holder.jlbg=(LinearLayout) convertView.findViewById(R.id.jl_bg);
			holder.text = (TextView) convertView.findViewById(R.id.qdcontent);
			holder.qdname = (TextView) convertView.findViewById(R.id.qdname);
			holder.qdimg = (ImageView) convertView.findViewById(R.id.qd_img);
			holder.time=(TextView) convertView.findViewById(R.id.qdtime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final QianDao info = list.get(position);
		// A null record skips binding, so a recycled row keeps the previous record's values.
		if (info != null) {
			holder.text.setText(info.getText());
			Tools.getBitmap(context, info.avatar,holder.qdimg);
			holder.qdname.setText(info.username);
			holder.time.setText(info.getTime());
		}
		return convertView;
	}

	private class Holder {
		LinearLayout jlbg;
		ImageView qdimg;
		TextView qdname;
		TextView text;
		TextView time;
	}
}
