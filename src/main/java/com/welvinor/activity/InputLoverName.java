/*
 * Asks the user for a name while a verse fades in character by character above the input box. The
 * verse depends on the stored sex value (0 picks showstrnan). onCreate wraps the text in spannable
 * strings, clears any tracked spans, then gives every character its own colour span at alpha 0 and
 * animates a group alpha from 0 to 1 over eight seconds. On confirm, a non-empty name is saved in
 * shared preferences, sent as message 21 through the shared handler, and the activity closes.
 */
package com.welvinor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.util.Property;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.MutableForegroundColorSpan;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class InputLoverName extends BaseActivity
{
  TextView btn;
  Context con;
  Handler handler;
  private CharSequence mActionBarTitle;
  private SpannableString mActionBarTitleSpannableString;
  private String mBaconIpsum;
  private SpannableString mBaconIpsumSpannableString;
  /**
   * Every span placed on the verse, kept so reset can remove them from both spannable strings.
   */
  private HashSet<Object> mSpans = new HashSet<Object>();
  private AccelerateDecelerateInterpolator mSmoothInterpolator;
  private LinearInterpolator mTypeWriterInterpolator;
  SharedPreferences sp;
  private String showstrnan = "人的一生总有一次\n忘了自己\n不求结果\n不求同行\n不求曾经拥有\n只求\n在最美的年华\n遇见Ta！";
  private String showstrnv = "有没有这么一个人\n他是你最甜蜜的温暖\n想道声谢谢\n把我宠得如此无法无天\n想说句抱歉\n包容我所有的坏脾气\n此时此刻的你\n想对他说什么呢";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_inputlover);
    this.con = this;
    TextView titleView = (TextView)findViewById(R.id.input_name_title);
    if (QD_User_Data.getInstance().sex == 0)
      init(this.showstrnan);
    else
      init(this.showstrnv);
    reset(titleView);
    // Starts at once and takes 8000 ms to reveal the whole verse.
    animateTypeWriter(titleView, 0, 8000);
    ((ImageButton)findViewById(R.id.yes_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        EditText nameEdit = (EditText)InputLoverName.this.findViewById(R.id.input_lover);
        String name = nameEdit.getText().toString();
        // Only the empty string is rejected; a name made only of spaces is accepted.
        if ("".equalsIgnoreCase(name))
          ToastUtil.show(InputLoverName.this, "请输入Ta的名字！");
        else
        {
          InputLoverName.this.sp = InputLoverName.this.getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
          // The key includes the user id, so each user keeps a separate name; commit writes
          // synchronously before the message is sent and the activity closes.
          InputLoverName.this.sp.edit().putString("uname" + QD_User_Data.getInstance().user_id, name).commit();
          Message message = new Message();
          // The receiver of the shared handler tells this result apart by code 21 and reads the
          // name from obj.
          message.what = 21;
          message.obj = name;
          QD_User_Data.getInstance().handler.sendMessage(message);
          InputLoverName.this.finish();
        }
      }
    });
  }

  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  /**
   * Sets up the text to animate and wraps the window title too; the title gets no spans here, but
   * reset still clears it.
   */
  private void init(String text)
  {
    this.mBaconIpsum = text;
    this.mBaconIpsumSpannableString = new SpannableString(this.mBaconIpsum);
    this.mActionBarTitle = getTitle();
    this.mActionBarTitleSpannableString = new SpannableString(this.mActionBarTitle);
  }

  /**
   * Removes every tracked span from both strings and empties the set, then shows the plain text;
   * on the first call in onCreate the set is still empty.
   */
  private void reset(TextView textView)
  {
    Iterator<Object> iterator = this.mSpans.iterator();
    while (iterator.hasNext())
    {
      Object span = iterator.next();
      this.mBaconIpsumSpannableString.removeSpan(span);
      this.mActionBarTitleSpannableString.removeSpan(span);
    }
    this.mSpans.clear();
    textView.setText(this.mBaconIpsumSpannableString);
    setTitle(this.mActionBarTitleSpannableString);
  }

  private void animateTypeWriter(final TextView textView, int startDelay, int duration)
  {
    // Binds the animator to the group, so each animated value from 0 to 1 goes into
    // TypeWriterSpanGroup.setAlpha.
    Property<TypeWriterSpanGroup, Float> alphaProperty = new Property<TypeWriterSpanGroup, Float>(Float.class, "TYPE_WRITER_GROUP_ALPHA_PROPERTY")
    {
      @Override
      public Float get(InputLoverName.TypeWriterSpanGroup spanGroup)
      {
        return spanGroup.getAlpha();
      }

      @Override
      public void set(InputLoverName.TypeWriterSpanGroup spanGroup, Float value)
      {
        spanGroup.setAlpha(value);
      }
    };
    TypeWriterSpanGroup spanGroup = buildTypeWriterSpanGroup(0, this.mBaconIpsum.length() - 1);
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(spanGroup, alphaProperty, 0.0F, 1.0F);
    objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        // Sets the spannable text again on every frame so the TextView redraws with the span
        // alphas the property setter just changed.
        textView.setText(InputLoverName.this.mBaconIpsumSpannableString);
      }
    });
    objectAnimator.setInterpolator(this.mTypeWriterInterpolator);
    objectAnimator.setDuration(duration);
    objectAnimator.setStartDelay(startDelay);
    objectAnimator.start();
  }

  /**
   * Both bounds are inclusive, so the call with 0 and length - 1 gives every character one span,
   * newlines included; an eight-character text gets spans over 0 to 1 through 7 to 8.
   */
  private TypeWriterSpanGroup buildTypeWriterSpanGroup(int start, int end)
  {
    TypeWriterSpanGroup group = new TypeWriterSpanGroup(0.0F);
    for (int i = start; i <= end; i++)
    {
      // The group's addSpan then sets the span's alpha from the group's starting alpha of 0, so
      // every character starts invisible.
      MutableForegroundColorSpan span = new MutableForegroundColorSpan(0, Color.WHITE);
      this.mSpans.add(span);
      group.addSpan(span);
      // Each span covers exactly one character, exclusive at both ends, so it does
      // not grow when text is inserted at its edges.
      this.mBaconIpsumSpannableString.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return group;
  }

  /**
   * Reveals its spans the same way as TypeWriterSpanGroup, but init shuffles the list so
   * characters appear in random order rather than left to right.
   */
  private static final class FireworksSpanGroup
  {
    private static final boolean DEBUG = false;
    private static final String TAG = "FireworksSpanGroup";
    private final float mProgress = 0.0F;
    private final ArrayList<MutableForegroundColorSpan> mSpans = new ArrayList<MutableForegroundColorSpan>();
    private final ArrayList<Integer> mSpanIndexes = new ArrayList<Integer>();

    public void addSpan(MutableForegroundColorSpan span)
    {
      span.setAlpha(0);
      // Records the position each span had when added, before any shuffle.
      this.mSpanIndexes.add(this.mSpans.size());
      this.mSpans.add(span);
    }

    public float getProgress()
    {
      return this.mProgress;
    }

    public void init()
    {
      Collections.shuffle(this.mSpans);
    }

    /**
     * Fills spans fully in list order until the share is used up, gives the next one a partial
     * alpha and sets the rest to 0, just as in TypeWriterSpanGroup.setAlpha.
     */
    public void setProgress(float progress)
    {
      int size = this.mSpans.size();
      float total = 1.0F * size * progress;
      for (int index = 0; index < size; index++)
      {
        MutableForegroundColorSpan span = this.mSpans.get(index);
        if (total >= 1.0F)
        {
          span.setAlpha(255);
          total -= 1.0F;
        }
        else
        {
          span.setAlpha((int)(255.0F * total));
          total = 0.0F;
        }
      }
    }
  }

  private static final class TypeWriterSpanGroup
  {
    private static final boolean DEBUG = false;
    private static final String TAG = "TypeWriterSpanGroup";
    private final float mAlpha;
    private final ArrayList<MutableForegroundColorSpan> mSpans;

    private TypeWriterSpanGroup(float alpha)
    {
      this.mAlpha = alpha;
      this.mSpans = new ArrayList<MutableForegroundColorSpan>();
    }

    public void addSpan(MutableForegroundColorSpan span)
    {
      span.setAlpha((int)(255.0F * this.mAlpha));
      this.mSpans.add(span);
    }

    public float getAlpha()
    {
      return this.mAlpha;
    }

    /**
     * Converts the overall alpha into a number of fully shown characters: with 10 spans and alpha
     * 0.35, total is 3.5, so spans 0 to 2 get 255, span 3 gets 127 and spans 4 to 9 get 0, giving
     * the left-to-right typing effect.
     */
    public void setAlpha(float alpha)
    {
      int size = this.mSpans.size();
      float total = 1.0F * size * alpha;
      for (int index = 0; index < size; index++)
      {
        MutableForegroundColorSpan span = this.mSpans.get(index);
        if (total >= 1.0F)
        {
          span.setAlpha(255);
          total -= 1.0F;
        }
        else
        {
          span.setAlpha((int)(255.0F * total));
          total = 0.0F;
        }
      }
    }
  }
}
