package com.misavio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.talrotix.aqqd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：从assets/emoji读取表情表（每行"图片名,[代码]"），分页，并把文字里的表情代码换成图片。
 * 图片只是叠加在代码文字上的ImageSpan，toString()仍得到原来的代码。
 */
public class FaceConversionUtil {
	/** 每页表情数，另加一个删除键，正好3行7列 */
	private static final int PAGE_SIZE = 20;
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static FaceConversionUtil mFaceConversionUtil;
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
	/** 分页后的表情，一页一个列表 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/** 读取表情表并分页 */
	public synchronized void getFileText(Context context) {
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int comma = line.indexOf(',');
				if (comma <= 0) {
					continue;
				}
				String fileName = line.substring(0, comma).trim();
				String character = line.substring(comma + 1).trim();
				int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
				if (resId != 0 && character.length() > 0) {
					map.put(character, resId);
					emojis.add(new ChatEmoji(resId, character, fileName));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size())));
			while (page.size() < PAGE_SIZE) {
				page.add(new ChatEmoji(0, "", ""));
			}
			page.add(new ChatEmoji(R.drawable.face_del_icon, "", "face_del_icon"));
			pages.add(page);
		}
		emojiMap = map;
		emojiLists = pages;
	}

	/** 生成一个显示为表情图片的代码文字 */
	public SpannableString addFace(Context context, int imgId, String character, int size) {
		SpannableString spannable = new SpannableString(character);
		spannable.setSpan(getSpan(context, imgId, size), 0, character.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** 把文字里认识的表情代码都显示成图片 */
	public SpannableString getExpressionString(Context context, String str, int size) {
		if (emojiMap.isEmpty()) {
			getFileText(context);
		}
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannable.setSpan(getSpan(context, resId, size), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ImageSpan getSpan(Context context, int imgId, int size) {
		Drawable drawable = context.getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
