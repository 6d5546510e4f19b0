/*
 * Opens the puzzle screen with fixed joke text, answer and fifteen candidate characters when its
 * button is tapped, and prints the text it gets back. It also creates the sound pool on the shared
 * GameData singleton that the puzzle's tap handlers use.
 */
package com.example.xhanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvefen.data.GameData;
import com.renvefen.tools.MySoundPool;

public class MainActivity extends Activity {
	
	Button cxh_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//cxh
		 cxh_btn=(Button) this.findViewById(R.id.cxh_btn);
		 cxh_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GoCxh(arg0);
				}
		 });

		 // Set before the puzzle can start, since its click handlers play sounds through this
		 // pool.
		 GameData.getInstance().soundpool=new MySoundPool(this);
		
	}

	public void GoCxh(View v){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, CXHActivity.class);
		intent.putExtra("content", "今天看见一个老奶奶倒在地上，心里面纠结着要不要去扶，刚想上去扶，那老太太来了一句：“穷小子，滚开，别打扰老娘___！");
		intent.putExtra("title", "做生意");
		// Exactly fifteen characters, the minimum nextTi's substring needs.
		intent.putExtra("words", "做生意很暂师物宽专即灯炮可解优");
		startActivityForResult(intent,GameData.getInstance().returncode );
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("rec:"+requestCode+" resultCode:"+resultCode+" data:"+data);
		if (requestCode == GameData.getInstance().returncode ) { 
			// Data is null when the puzzle closes through its back button, which finishes without
			// setting a result.
			if(data!=null){
			String value=data.getStringExtra("content");
			System.out.println("result:"+value);
			}
		}
	}
	
}
