/*
 * Shows gift tables as list rows. Each row holds five horizontal strips of three gift icons, so a
 * table is drawn only when it has at least fifteen gifts. Collected gifts (type 1) use their
 * normal picture and the others use their greyed picture. Tapping an icon moves the row's own
 * speech bubble next to it and fills it with the gift's name and two description lines. showDialog
 * makes the bubble visible and posts a delayed message to the adapter's handler, which hides it
 * after 2.2 seconds. setList must run before rendering because it creates the inflater.
 */
package com.welvinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.bean.Gift;
import com.welvinor.bean.GiftTable;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
	private List<GiftTable> list;
	private Activity context;
	private LayoutInflater mInflater;
	private String[] sj_name={"樱木花道","流川枫","赤木刚宪","晴子"};

	public GiftAdapter(Activity con) {
		this.context = con;

	}
	public void setList(List<GiftTable> list) {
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
			convertView = mInflater.inflate(R.layout.show_gift, null);
			holder = new Holder();
			// There are five strips per row. Index j maps to gift_pan_(j+1) and, further down, to
			// gifts j*3 through j*3+2.
			holder.gift_layout=new LinearLayout[5];
			holder.gift_layout[0] = (LinearLayout) convertView
					.findViewById(R.id.gift_pan_1);
			holder.gift_layout[1] = (LinearLayout) convertView
					.findViewById(R.id.gift_pan_2);
			holder.gift_layout[2] = (LinearLayout) convertView
					.findViewById(R.id.gift_pan_3);
			holder.gift_layout[3] = (LinearLayout) convertView
					.findViewById(R.id.gift_pan_4);
			holder.gift_layout[4] = (LinearLayout) convertView
					.findViewById(R.id.gift_pan_5);

			holder.title = (TextView) convertView.findViewById(R.id.gift_title);
			holder.lovedays=(TextView) convertView.findViewById(R.id.xz_lovedays);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// These are final copies so the click listeners below can reach this row and its holder
		// when a gift is tapped.
		final View view = convertView;
		final Holder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}

		});
		final GiftTable info = list.get(position);
		// A null table, or one with fewer than fifteen gifts, leaves the row's previous content
		// untouched, since the loop below reads indices 0 to 14.
		if (info != null &&info.getGifts().size()>=15) {
			holder.title.setText(info.getName());
			holder.lovedays.setText("累计签到："+QD_User_Data.getInstance().user1.getLjday()+"天");
			for (int j = 0; j < 5; j++) {
				// A recycled row drops the gift views of the table it showed before, so nothing is
				// added twice.
				holder.gift_layout[j].removeAllViews();
				if (holder.gift_layout[j].getChildCount() == 0) {
					final int layout_index=j;
					for (int i = 0; i < 3; i++) {
						// Strip j, slot i takes gift j*3+i, so strip 2 shows gifts 6, 7 and 8.
						final Gift giftinfo=info.getGifts().get(j*3+i);
						View v = mInflater.inflate(R.layout.gift_one, null);
						ImageView icon=(ImageView) v.findViewById(R.id.gift_one_icon);
						TextView text=(TextView) v.findViewById(R.id.gift_one_title);
						text.setText("");
						if(giftinfo.getType()==1){
							Tools.getBitmap(context,giftinfo.getPicurl(),icon);
						}else{
							Tools.getBitmap(context,giftinfo.getPicurl_hui(),icon);
						}
						// Only the second and third icons in a strip get a left margin of 20
						// converted by Tools.getPx, which spaces them from the icon before.
						if (i > 0) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(Tools.getPx(20), 0, 0, 0);
							v.setLayoutParams(lp);
						}
						if(giftinfo.getType()==1){//已收集
							v.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									// The strip's parent RelativeLayout gives the vertical
									// position and the tapped icon's left edge gives the
									// horizontal one for placing the bubble.
									RelativeLayout relayout=(RelativeLayout) holder1.gift_layout[layout_index].getParent();
									showDialog(view,v.getLeft(),(int)relayout.getY(),giftinfo.getName()+"\n"+
											giftinfo.getDesa()+"\n"+giftinfo.getDesb());
								}

							});
						}else{
							v.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									RelativeLayout relayout=(RelativeLayout) holder1.gift_layout[layout_index].getParent();
									showDialog(view,v.getLeft(),(int)relayout.getY(),giftinfo.getName()+"\n"+
											giftinfo.getDesa()+"\n"+giftinfo.getDesb());
								}

							});
						}

						holder.gift_layout[j].addView(v);
					}
				}
			}
			return convertView;
		}

		return convertView;
	}
	private class Holder {
		LinearLayout[] gift_layout;
		TextView title;
		TextView lovedays;
	}

	public void showDialog(View view,int x,int y,String text){
		LinearLayout talk_kuang;
		TextView talk_kuang_text;
		talk_kuang=(LinearLayout) view.findViewById(R.id.gift_dialog);
		talk_kuang_text=(TextView) view.findViewById(R.id.gift_dialog_text);
		android.widget.RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) talk_kuang.getLayoutParams();
		// A tap on the right half of the screen puts the bubble to the icon's left with the
		// right-pointing background. With WIDTH 1080, x=700 gives leftMargin 700 minus getPx(90),
		// and x=300 gives 300 plus getPx(40). Both cases lift the bubble getPx(40) above y.
		if(x>QD_User_Data.getInstance().WIDTH/2){
			talk_kuang.setBackgroundResource(R.drawable.talk_k_right);
			lp.leftMargin=x-Tools.getPx(90);
			lp.topMargin=y-Tools.getPx(40);
		}else{
			talk_kuang.setBackgroundResource(R.drawable.talk_k_left);
			lp.leftMargin=x+Tools.getPx(40);
			lp.topMargin=y-Tools.getPx(40);
		}
		System.out.println("xxx:"+x+"yyy:"+y);
		talk_kuang.setLayoutParams(lp);
		talk_kuang_text.setText(text);

		talk_kuang.setVisibility(View.VISIBLE);

		// Pending hide messages are dropped first, so a new tap restarts the 2.2 second timer
		// instead of an earlier timer hiding the new bubble early.
		handler.removeMessages(1);
		Message msg=new Message();
		msg.what=1;
		msg.obj=talk_kuang;
		handler.sendMessageDelayed(msg,2200);
	}
	/**
	 * Computes the same left and top as showDialog, but uses them as Toast offsets rather than
	 * bubble margins, and posts no hide message.
	 */
	public void showDialog2(View view,int x,int y,String text){
		View layout = context.getLayoutInflater().inflate(R.layout.my_toast,  null); //获取自定义布局
		LinearLayout talk_kuang;
		TextView talk_kuang_text;
		talk_kuang=(LinearLayout) view.findViewById(R.id.gift_dialog);
		talk_kuang_text=(TextView) view.findViewById(R.id.gift_dialog_text);
		android.widget.RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) talk_kuang.getLayoutParams();
		int left;
		int top;
		if(x>QD_User_Data.getInstance().WIDTH/2){
			talk_kuang.setBackgroundResource(R.drawable.talk_k_right);
			left=x-Tools.getPx(90);
			top=y-Tools.getPx(40);
		}else{
			talk_kuang.setBackgroundResource(R.drawable.talk_k_left);
			left=x+Tools.getPx(40);
			top=y-Tools.getPx(40);
		}
		System.out.println("xxx:"+left+"yyy:"+top);

		talk_kuang_text.setText(text);

		talk_kuang.setVisibility(View.VISIBLE);

		// The toast shows the my_toast layout, not the gift_dialog bubble filled in above. The
		// computed left/top values place it in pixels from the top left.
		Toast toast = new Toast(context.getApplicationContext());

		toast.setGravity(Gravity.LEFT | Gravity.TOP, left, top);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * For what=1 this handler hides the View carried in msg.obj. showDialog sends these messages
	 * with the bubble as obj.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				((View)msg.obj).setVisibility(View.GONE);
				break;
			}
		}
	};
}
