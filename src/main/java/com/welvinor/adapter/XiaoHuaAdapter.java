/*
 * A list adapter that shows one line of text per msglala entry, using the show_grid layout and a
 * Holder stored in each row's tag for reuse. setList must run before display because it also
 * supplies the inflater that getView uses. msglala carries three strings and can serialize them to
 * a JSON string.
 */
package com.welvinor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotix.aqqd.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoHuaAdapter extends BaseAdapter {
	private Context context;
	private List<msglala> list;
	private LayoutInflater mInflater;
	private Handler handler;// 可以根据实际需要设置handler变量

	public XiaoHuaAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Also fetches the inflater, so this call is required before the adapter is attached.
	 */
	public void setList(List<msglala> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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
			// New rows are inflated and their text view is looked up once; recycled rows reuse the
			// cached Holder.
			convertView = mInflater.inflate(R.layout.show_grid, null);
			holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.qdtitle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		msglala info = list.get(position);
		String text = info.context;
		// A null text is never passed to setText; the recycled cell is cleared instead.
		if (text != null) {
			holder.text.setText(text);
		} else {
			holder.text.setText("");
		}

		return convertView;
	}

	// 根据实际需要设置来的变量
	private class Holder {
		TextView text;

	}

	/**
	 * Not static, so an instance can only be created through an enclosing XiaoHuaAdapter.
	 */
	public class msglala {
		public String context;
		public String answer;
		public String words;

		/**
		 * Builds a JSON object under the keys context, answer and words; with org.json a null
		 * value removes its key, so null fields are left out. If put throws, the trace is printed
		 * and whatever was added so far is returned.
		 */
		public String tojson() {
			JSONObject json = new JSONObject();
			try {
				json.put("context", context);
				json.put("answer", answer);
				json.put("words", words);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}

}
