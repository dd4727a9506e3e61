/*
 * Loads a table of emoji placeholders and drawable names, groups them into fixed-size picker
 * pages, and turns placeholder text such as [F000] into inline image spans. init must run first:
 * through loadEmojis it fills emojiNames, emojis and emojiPages, then it reads the screen size and
 * derives the static scale that replaceEmojiSpans and makeImageText use to size images.
 * replaceEmojis and its wrappers scan text with a bracket pattern and look each match up in
 * emojiNames. For every placeholder whose drawable exists, they attach an ImageSpan. State lives
 * on the instance from getInstance, plus the static scale.
 */
package app.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import app.chat.ChatSdk;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	/**
	 * Maps placeholder text (token 1 of an entry) to drawable name (token 0), and is filled even
	 * when no such drawable exists.
	 */
	public HashMap<String, String> emojiNames = new HashMap<String, String>();
	public List<EmojiItem> emojis = new ArrayList<EmojiItem>();
	/**
	 * Each page holds 28 items: 27 emoji slots, padded with empty items, then a delete item.
	 */
	public List<List<EmojiItem>> emojiPages = new ArrayList<List<EmojiItem>>();
	public int screenWidth;
	public int screenHeight;
	public static EmojiManager instance;
	/**
	 * Static, so every caller shares it, and it stays 0 until computeScale runs.
	 */
	public static float scale;
	public boolean firstInit = true;

	public static EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	public final void loadEmojis(List<String> data, Context context) {
		if (data == null) {
			return;
		}
		if (context == null) {
			return;
		}
		try {
			// Each entry is split on commas, with token 0 the drawable name and token 1 the
			// placeholder. An entry without a comma throws, and the catch below then skips the
			// remaining entries and the paging.
			for (String item : data) {
				String[] tokens = item.split(",");
				String faceName = tokens[0];
				emojiNames.put(tokens[1], faceName);
				int res = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
				if (res != 0) {
					EmojiItem emojiItem = new EmojiItem();
					emojiItem.setEmojiId(res);
					emojiItem.setCharacter(tokens[1]);
					emojiItem.setFaceName(faceName);
					emojis.add(emojiItem);
				}
			}
			// For example, 60 loaded emojis give ceil(60 / 27) = 3 pages.
			int pageCount = (int) Math.ceil(emojis.size() / 27.0);
			for (int i = 0; i < pageCount; i++) {
				emojiPages.add(getPage(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void computeScale() {
		// Compares the screen to an 800x1280 reference and takes the larger ratio. For example,
		// 480x800 gives max(0.625, 0.6) = 0.625, while 720x1280 gives 1.0, which is capped to
		// 0.6666667 below.
		float x = this.screenHeight / 1280.f;
		float y = this.screenWidth / 800.f;
		float ss = x > y ? x : y;
		scale = ss;
		// 让缩放比例在一个合适的范围内
		if (ss >= 1) {
			scale = 0.6666667f;
		}
	}

	public final void replaceEmojiSpans(Context context, SpannableStringBuilder builder, Pattern pattern, int start) {
		// go through all riyemoji-type spannables
		Matcher matcher = pattern.matcher(builder);
		while (matcher.find()) {
			String emojiName = matcher.group();
			// Matches before start were converted by an earlier call, so only the first match at
			// or after start is handled here.
			if (matcher.start() < start) {
				continue;
			}
			String key = emojiNames.get(emojiName);
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			int res = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
			if (res == 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(res);
			// Images are square, sized from the drawable's minimum height times scale.
			int scaleSize = (int) (d.getMinimumHeight() * scale);
			d.setBounds(0, 0, scaleSize, scaleSize);
			ImageSpan is = new ImageSpan(d);

			int end = matcher.start() + emojiName.length();
			builder.setSpan(is, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Each call converts one match and recurses from its end, so the loop breaks after the
			// first match it handles.
			if (end < builder.length()) {
				// recursive call for next span
				replaceEmojiSpans(context, builder, pattern, end);
			}
			break;
		}
	}

	public final List<EmojiItem> getPage(int pageNum) {
		// For page 2 of 60 emojis this takes indices 54 to 60 (six items), adds 21 empty items and
		// then the delete item, 28 in all.
		int startIndex = 27 * pageNum;
		int endIndex = startIndex + 27;
		if (endIndex > emojis.size()) {
			endIndex = emojis.size();
		}

		List<EmojiItem> page = new ArrayList<EmojiItem>(emojis.subList(startIndex, endIndex));

		// 填空补齐
		if (page.size() < 27) {
			for (int i = page.size(); i < 27; i++) {
				page.add(new EmojiItem());
			}
		}
		// 添加一个删除表情
		if (page.size() == 27) {
			EmojiItem deleteItem = new EmojiItem();
			deleteItem.setEmojiId(R.drawable.nt_emoji_del_icon);
			page.add(deleteItem);
		}
		return page;
	}

	/**
	 * 替换spannable中的emoji占位符为相对应的图片
	 * 
	 * @param context
	 *            上下文
	 * @return 替换由emoji占位符为图片的spannablestring
	 */
	public SpannableStringBuilder replaceEmojis(Context context, SpannableStringBuilder spanString) {
		if (spanString == null) {
			return null;
		}
		// 格式 [F000]
		Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

		try {
			replaceEmojiSpans(context, spanString, p, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return spanString;
	}

	public SpannableStringBuilder toSpannable(Context context, String str) {
		SpannableStringBuilder spanString = new SpannableStringBuilder(str);
		return replaceEmojis(context, spanString);

	}

	public final SpannableStringBuilder toHighlightedSpannable(Context context, String str, String key) {

		SpannableStringBuilder spanString = new SpannableStringBuilder(str);

		if (key != null && key.trim().length() != 0) {
			if (str.contains(key)) {
				// Highlights from the first occurrence of key up to the next space or the end of
				// the string. For example, str "hi world x" with key "wor" gives "world", coloured
				// over 3..8, and emoji replacement then runs on top.
				String tmp = str.substring(str.indexOf(key));
				String highlighted = tmp;
				if (tmp.contains(" ")) {
					highlighted = tmp.substring(0, tmp.indexOf(" "));
				}
				spanString.setSpan(new ForegroundColorSpan(Color.BLUE), str.indexOf(highlighted), str.indexOf(highlighted) + highlighted.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		return replaceEmojis(context, spanString);
	}

	public void init(Context context) {
		if (firstInit) {
			// The sticker set is used instead of the emoji set when ChatSdk.pushEnabled is true.
			// Metrics must be read before computeScale, which uses screenWidth and screenHeight.
			if (ChatSdk.pushEnabled) {
				loadEmojis(EmojiData.getStickerEntries(), context);
			} else {
				loadEmojis(EmojiData.getEmojiEntries(), context);
			}
			readScreenMetrics(context);
			computeScale();
			// Set even when loading returned early, so later calls do nothing.
			firstInit = false;
		}
	}

	/**
	 * 判断是否有emoji表情
	 */
	public boolean containsEmoji(String content) {
		// 格式 [F000]
		Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

		Matcher matcher = p.matcher(content);
		return matcher.find();
	}

	/**
	 * 获取屏幕尺寸 单位是像素
	 */
	public final void readScreenMetrics(final Context ctx) {
		if (ctx == null) {
			return;
		}

		try {
			screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
			screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
			// XOR swap, so 1280x720 becomes width 720 and height 1280, matching the portrait
			// reference in computeScale.
			if (screenWidth > screenHeight) {
				// swap so that width is the shorter side
				screenWidth ^= screenHeight;
				screenHeight ^= screenWidth;
				screenWidth ^= screenHeight;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SpannableString makeImageText(Context context, int imgResId, final String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Bitmap bit_map = BitmapFactory.decodeResource(context.getResources(), imgResId);
		// Shrinks the bitmap by the shared scale and then 4 more pixels per dimension, so it
		// depends on init having set scale.
		Bitmap bit_map_resize = Bitmap.createScaledBitmap(bit_map, (int) (bit_map.getWidth() * (scale)) - 4, (int) (bit_map.getHeight() * (scale)) - 4, true);
		ImageSpan iSpan = new ImageSpan(context, bit_map_resize);
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(iSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}
}
