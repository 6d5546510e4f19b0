package com.welvinor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talrotix.aqqd.R;
import com.welvinor.adapter.ChatGridAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.base.ChatBg;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择聊天背景：QD_User_Data.bg_ress 的下标存为 CONFIG 的 "chatbg"，聊天页 onResume 时读取。
 */
public class ChangeChatBg extends BaseActivity {
	private SharedPreferences sp;
	private List<ChatBg> list = new ArrayList<ChatBg>();
	private ChatGridAdapter adapter;
	private int chatbg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_chat_bg);
		sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
		// The index defaults to 0, so the first background is checked before anything is saved. A
		// stored index outside bg_ress leaves nothing checked.
		chatbg = sp.getInt("chatbg", 0);
		int[] bg_ress = QD_User_Data.getInstance().bg_ress;
		for (int i = 0; i < bg_ress.length; i++) {
			// Items are added in bg_ress order, so a grid position is also the bg_ress index that
			// gets saved.
			list.add(new ChatBg(bg_ress[i], "背景" + (i + 1), i == chatbg));
		}
		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new ChatGridAdapter(this);
		adapter.setList(list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is only held in memory here; back discards it and only ok writes it.
				chatbg = position;
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIscheck(i == position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.edit().putInt("chatbg", chatbg).commit();
				ToastUtil.show(ChangeChatBg.this, "聊天背景已更换！");
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
