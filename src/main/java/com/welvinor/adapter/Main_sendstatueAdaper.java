/*
 * Supplies a list of status options, each an icon resource and a label held in the inner
 * sendstatu_type class. It reports the row a finger first touches through the OnTouched callback.
 * The list is given at construction and used as is, and getCount reads it directly, so it must not
 * be null. setOnTouched must be called before rows are touched, because the touch listener calls
 * mOnTouched without a null check.
 */
package com.welvinor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotix.aqqd.R;

import java.util.List;

public class Main_sendstatueAdaper extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<sendstatu_type> fileTypeList;
    public OnTouched mOnTouched;

    public interface OnTouched  {
        void onItemOntouch(int position);
    }

    class ViewHolder {
        public ImageView statuImage;
        public TextView statuText;
    }

    public Main_sendstatueAdaper(Activity activity, List<sendstatu_type> fileTypeList) {
        this.context = activity;
        this.fileTypeList = fileTypeList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fileTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public sendstatu_type getItem(int position) {
        return fileTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // without adding the view to it.
            convertView = inflater.inflate(R.layout.main_sendstatue_item, parent, false);
            holder = new ViewHolder();
            holder.statuImage = (ImageView) convertView.findViewById(R.id.send_statu_img);
            holder.statuText = (TextView) convertView.findViewById(R.id.send_statu_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        sendstatu_type strs =  fileTypeList.get(position);
        holder.statuImage.setImageResource(strs.imageid);
        holder.statuText.setText(strs.textst);
        // The listener is replaced on every bind, so a recycled row reports its current position.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN fires the callback, so it runs once per touch sequence, before
                // any move or up event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    mOnTouched.onItemOntouch(position);
                }
                // Returning false leaves the event unconsumed, so normal click and scroll handling
                // still happen.
                return false;
            }
        });
        return convertView;
    }

    public void setOnTouched(OnTouched onTouched){
        this.mOnTouched=onTouched;
    }

    /**
     * This is a non-static inner class, so each instance needs an adapter instance, created as
     * adapter.new sendstatu_type().
     */
    public class sendstatu_type{
        public int imageid;
        public String textst;
    }
}
