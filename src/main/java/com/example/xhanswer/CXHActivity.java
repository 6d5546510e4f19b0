/*
 * Runs one fill-in-the-blank puzzle screen: it reads the joke text, answer and candidate
 * characters from the launching intent, turns the first blank run in the text into one slot marker
 * per answer character, and reveals fifteen shuffled character tiles one after another. Tapping a
 * tile (addZi) moves its character into the first empty answer slot, and tapping a slot (deleteZi)
 * gives it back; anwsersinput, which records the tile in each slot, is the state both listeners
 * share. A daemon timer counts seconds, and once every slot is filled the text is checked; a
 * correct answer sets a result with the time and wrong-attempt count and finishes after one
 * second.
 */
package com.example.xhanswer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.data.GameData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CXHActivity extends Activity {
 
	  public Context con;
	  LinearLayout loading;
	  public ImageView ok_btn;
	  public Ti nowti; 
	  /**
	   * Slot count used by init before nextTi replaces it with the answer's length; only five slot
	   * views exist, so longer answers have no room.
	   */
	  public int anwsernum=4; 
	  /**
	   * Number of filled slots; addZi recounts it from anwsersinput on every tap, so it does not
	   * depend on deleteZi's decrement.
	   */
	  public int answerindex=0;  
	  TextView animtv;
	  
	    TextView ti;
		TextView[] anwsers=new TextView[5];   
		TextView[] zis=new TextView[15]; 
		
		ImageView back;
        public boolean isshareinit=false;
		 
		 
		int[] anwserid={R.id.answer1,R.id.answer2,R.id.answer3,R.id.answer4,R.id.answer5};  
		int[] ziid={R.id.zi11,R.id.zi12,R.id.zi13,R.id.zi14,R.id.zi15,R.id.zi21,R.id.zi22,R.id.zi23,R.id.zi24,R.id.zi25
				,R.id.zi31,R.id.zi32,R.id.zi33,R.id.zi34,R.id.zi35};  
		/**
		 * Placeholder tile characters shown until nextTi puts in the shuffled words; it must hold
		 * at least fifteen characters for the substring calls.
		 */
		String beixuan="芭比充苍蝇太气阳能娃飞机电风扇微娃波炉抽油";
		/**
		 * Per answer slot, the index into zis of the tile placed there, or -1 when empty; sized to
		 * the five slot views, not to anwsernum.
		 */
		int[] anwsersinput={-1,-1,-1,-1,-1};
		
		/**
		 * Elapsed seconds, written by titask on the timer thread and read on the UI thread when
		 * the answer is correct.
		 */
		public int timelong=0;
		 
		private  int wrongnum=0;
		AnimationDrawable anim_2;
		String[]  beixuanzis;
		/**
		 * Created in onCreate on the UI thread, so its messages run there even when startAnmi
		 * sends them from a background thread.
		 */
		Handler handler;
		Timer timer2;
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			this.setContentView(R.layout.xiaohua);
			System.out.println("init xiaohua!");
            handler=createHandler();
			this.con = this; 
			back=(ImageView) this.findViewById(R.id.back);    		
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					back(arg0);
				}  
			});
			
			// The title extra is the answer, and words must hold at least fifteen characters or
			// nextTi's substring throws.
			Intent intent = getIntent();
			Ti t=new Ti();
			t.setContent(intent.getStringExtra("content"));
			t.setAnswer(intent.getStringExtra("title"));
			t.setWords(intent.getStringExtra("words"));
			  
			this.init(t);
			this.nextTi();
   
		}

		/**
		 * Counts whole seconds from the first tick one second after scheduling; the timer is a
		 * daemon and is cancelled when the screen is destroyed.
		 */
		TimerTask titask = new TimerTask() {
			@Override
			public void run() {
				timelong++;
			}
		};

		/**
		 * Must run only once per instance: titask is a single TimerTask, and Timer.schedule throws
		 * IllegalStateException for a task already scheduled.
		 */
		public void init(Ti curti) { 
			LinearLayout dt_bg=(LinearLayout) this.findViewById(R.id.main_layout);
			dt_bg.setBackgroundDrawable(new BitmapDrawable(readBitmap(this.con,R.drawable.dt_bg)));
			nowti=curti;
			System.out.println("content:"+nowti.getContent());
			ti=(TextView) this.findViewById(R.id.ti);
			ti.setText(" ");
     
			for(int i=0;i<5;i++){

				if(i<anwsernum){ 
					 anwsers[i]=(TextView) this.findViewById(anwserid[i]);
					 anwsers[i].setText("");
					 anwsers[i].setOnClickListener(new deleteZi(i)); 
				}else{ 
					 anwsers[i]=(TextView) this.findViewById(anwserid[i]);
					 anwsers[i].setText("");
					 anwsers[i].setVisibility(View.GONE);
				}
				anwsersinput[i]=-1;
				  
				 
			}
   
			for(int i=0;i<15;i++){

				 zis[i]=(TextView)this.findViewById(ziid[i]);
				 String temzi=beixuan.substring(i,i+1);
				zis[i].setText(temzi);  
				 zis[i].setOnClickListener(new addZi(i)); 
				 zis[i].setVisibility(View.INVISIBLE);
			}    
			// A daemon timer does not keep the process alive; onDestroy cancels it.
			timer2 = new Timer(true); 
			timer2.schedule(titask, 1000, 1000); 
		}  
		
		/**
		 * Plays the bubble frame animation as the view's background and hides the view once the
		 * summed frame durations have passed, e.g. frames of 100, 100 and 200 ms hide it after 400
		 * ms.
		 */
		public void mmswoon(final TextView tv) {
    		tv.setBackgroundResource(R.anim.qipao);
    		AnimationDrawable flyanimationDrawable = (AnimationDrawable) tv
    				.getBackground();
    		flyanimationDrawable.start();
    		int totalDuration = 0;
    		for (int i = 0; i < flyanimationDrawable.getNumberOfFrames(); i++) {
    			totalDuration += flyanimationDrawable.getDuration(i);
    		}

    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				tv.clearAnimation();
    				tv.setVisibility(View.INVISIBLE);
    			}
    		}, totalDuration);  
    		 
    	} 
		
		/**
		 * The first loop still uses the old anwsernum; the slot loop further down applies the
		 * count taken from the answer.
		 */
		public void nextTi(){ 
			for(int i=0;i<5;i++){

				if(i<anwsernum){ 
					 anwsers[i]=(TextView) this.findViewById(anwserid[i]);
					 anwsers[i].setText("");
					 anwsers[i].setOnClickListener(new deleteZi(i)); 
					 anwsers[i].setTextColor(Color.WHITE);
				}else{ 
					 anwsers[i]=(TextView) this.findViewById(anwserid[i]);
					 anwsers[i].setText("");
					 anwsers[i].setVisibility(View.GONE);
				}
				anwsers[i].setEnabled(true); 
				anwsersinput[i]=-1; 
			} 
			for(int i=0;i<15;i++){

				 zis[i]=(TextView)this.findViewById(ziid[i]);
				 String temzi=beixuan.substring(i,i+1);
				zis[i].setText(temzi);  
				zis[i].setOnClickListener(new addZi(i));  
			}      
		    if(nowti!=null){
		    	if(nowti.getAnswer()!=null){
				  anwsernum=nowti.getAnswer().length();
		    	}
				  answerindex=0;
				  // Example: "老娘___！" with a three-character answer becomes "老娘@#！" and then "老娘__
				  // __ __！"; only the first underscore run becomes slots, and the others are
				  // removed.
				  nowti.setContent(nowti.getContent().replaceAll("\n",""));
				  nowti.setContent(nowti.getContent().replaceAll("＿","_"));
				  nowti.setContent(nowti.getContent().replaceFirst("_","@#"));				  
				  nowti.setContent(nowti.getContent().replaceAll("_",""));	
				  StringBuffer sb=new StringBuffer();
				  for(int j=0;j<nowti.getAnswer().length();j++){
					  if(j!=0){
						  sb.append(" __");
					  }else{
						  sb.append("__");
					  }
				  }
				  nowti.setContent(nowti.getContent().replace("@#",sb.toString()));
			      ti.setText(nowti.getContent());
		    } 
		    
			// Shows exactly anwsernum slots, now that it matches the answer length.
			for(int i=0;i<5;i++){

				if(i<anwsernum){ 
					 anwsers[i].setText("");
					 anwsers[i].setOnClickListener(new deleteZi(i));
					 anwsers[i].setVisibility(View.VISIBLE);
				}else{ 
					 anwsers[i].setText("");					
					 anwsers[i].setVisibility(View.GONE);
				} 
		     
			}   
			
			 // The first fifteen characters are split into single characters and shuffled; the
			 // list from Arrays.asList has a fixed size but allows set, so shuffle works on it.
			 List<String> list = Arrays.asList(nowti.getWords().substring(0,15).split(""));  
			 Collections.shuffle(list);
			 String out=new String();
			 for(String str:list){
				 out=out+str; 
			 }
		
			for(int i=0;i<15;i++){
				 String temzi=out.substring(i,i+1);
				zis[i].setText(temzi);  
				 zis[i].setOnClickListener(new addZi(i));  
				 zis[i].setVisibility(View.INVISIBLE);
			}
			
			 startAnmi();

			// The count is zeroed again when the last tile's reveal animation ends.
			timelong=0; 
			wrongnum=0;  
		}  
		
		private Handler createHandler() {
			return new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 8:{ 
						int ziindex=msg.arg1;
						 Animation temanim=AnimationUtils.loadAnimation(con, R.anim.scale);
						zis[ziindex]=(TextView)findViewById(ziid[ziindex]);
						if(zis[ziindex]!=null){ 
							zis[ziindex].setOnClickListener(new addZi(ziindex));  
							zis[ziindex].setVisibility(View.VISIBLE);
							zis[ziindex].startAnimation(temanim); 
							// Only the last tile gets this listener, so timing starts once all
							// fifteen tiles are visible.
							if(ziindex==zis.length-1){
								temanim.setAnimationListener(new Animation.AnimationListener() {
				 					@Override
				 					public void onAnimationStart(Animation animation) {}
				 					@Override
				 					public void onAnimationRepeat(Animation animation) {}
				 					@Override
				 					public void onAnimationEnd(Animation animation) {
				 						timelong=0; 
				 						
				 					}
				 				});
							}
						}
						 
					}break;  
					// Sent with a one-second delay after a correct answer, so the success sound
					// can play before the screen closes.
					case 1:{  
						Killme();
					}break; 
					} 
				}
			};
		}
		
	public void startAnmi(){ 
		new Thread(  
				 ) {
			@Override
			public void run() {
				// Fifteen messages 100 ms apart, so the tiles appear in order over about 1.5
				// seconds.
				for(int i=0;i<zis.length;i++){
					// 每隔100毫秒通知界面显示下一个候选字
					Message msg = new Message();
					msg.arg1=i;
					msg.what = 8;
					handler.sendMessage(msg); 
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) { 
						e.printStackTrace();
					}
				}
				 
			}
		}.start();
	}
		 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer2.cancel();
	}

	public void back(View v){
		this.finish();
	}
	
	public void Killme(){
		this.finish();
		 
	}
	/**
	 * RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888; a failure to close the
	 * stream is only printed.
	 */
	public Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
		 
	    // 点击候选字：填入第一个空的答案格
		class addZi implements View.OnClickListener {
			int index; 
			public addZi(int i) {
				index = i;
			}
			@Override
			public void onClick(View v) { 
				 GameData.getInstance().soundpool.playSounds(con,1,0);
				 // Rescans all five slots: answerindex becomes the filled count and curindex the
				 // first empty slot, so a slot cleared in the middle is refilled before later
				 // ones.
				 answerindex=0;
				 int curindex=0;
				 boolean isadd=true;
				 for(int i=0;i<anwsersinput.length;i++){
					 if(anwsersinput[i]!=-1){
						 answerindex++;
					 }else{
						 if(isadd){
							 curindex=i; 
							 isadd=false;
						 } 
					 } 
				 }
				  
				 // Taps once every slot is full are ignored until a slot is cleared.
				 if(answerindex<anwsernum){
					 
					 zis[index].setVisibility(View.INVISIBLE); 
					 
					 animtv=(TextView)findViewById(R.id.tem_qp);
					 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
					 LinearLayout p=(LinearLayout) zis[index].getParent();
					 LinearLayout p2=(LinearLayout) zis[index].getParent().getParent();
					 // Offsets the bubble from the tile's position in its parent and grandparent,
					 // in pixels, and applies it as RelativeLayout margins.
					 int dimx=zis[index].getLeft()+p.getLeft()-45;
					 int dimy=p2.getTop()+p.getTop()+zis[index].getTop()-35;
					 
					 
					 lp.setMargins(dimx,dimy,0,0);
					 animtv.setLayoutParams(lp);   
					 animtv.setVisibility(View.VISIBLE);
					 animtv.setText( zis[index].getText().toString());
					 mmswoon(animtv);
					 nowti.inputstr[curindex]=zis[index].getText().toString(); 
					 anwsers[curindex].setText(zis[index].getText().toString());
					 // The tag keeps the tile index so deleteZi can show that tile again.
					 anwsers[curindex].setTag(index);
					 anwsersinput[curindex]=index;
					 answerindex++;
					 // Joins the slot texts in slot order and compares them with the answer,
					 // ignoring case.
					 if(answerindex==anwsernum){  
						 String temanwser="";
						 for(int i=0;i<anwsernum;i++){
							 temanwser=temanwser+anwsers[i].getText().toString();
						 }
						if(temanwser.equalsIgnoreCase(nowti.getAnswer())){  
							 System.out.println("回答正确！");
							 
							 GameData.getInstance().soundpool.playSounds(con,2,0);
							 Intent intent = new Intent();
							 intent.putExtra("content","回答正确,用时 "+timelong+" 秒，回答错误"+wrongnum+"次！");
							 // The result code is GameData's returncode, the value MainActivity
							 // also uses as its request code.
							 CXHActivity.this.setResult(GameData.getInstance().returncode, intent); 
							 handler.sendEmptyMessageDelayed(1, 1000);
							 
							
						}else{
							 GameData.getInstance().soundpool.playSounds(con,3,0);
							 System.out.println("错"); 
							 wrongnum++; 
							 // The red text remains until a slot is cleared, since deleteZi sets
							 // it back to white.
							 for(int i=0;i<5;i++){
								 anwsers[i].setTextColor(Color.RED); 
							 }
						}
					 }  
				 } 
			}    
		} 
		
		// 点击答案格：移除已填入的字并恢复候选字
		class deleteZi implements View.OnClickListener {
			int index;

			public deleteZi(int i) {
				index = i;
			}

			@Override
			public void onClick(View v) { 
				if(anwsersinput[index]!=-1){
					// Reads the tile index stored by addZi; the -1 check above keeps this from
					// running on an empty slot with no tag.
					int ziindex=(Integer)anwsers[index].getTag(); 
					 for(int i=0;i<5;i++){
						 anwsers[i].setTextColor(Color.WHITE); 
					 }
					 nowti.inputstr[index]="";
					 anwsers[index].setText("");
					 zis[ziindex].setVisibility(View.VISIBLE); 
					 answerindex--;
					 anwsersinput[index]=-1;
				} 
			}   
		}
		 
}
