/*
 * Reads the emoji table once into a code-to-drawable map and a list of pages, then swaps known
 * bracket codes in text for image spans. getFileText must run before getFaceRes or emojiLists hold
 * anything; getExpressionString calls it itself, and the early return on a filled map makes repeat
 * calls cheap. The single shared instance carries this state to FaceRelativeLayout.
 */
package com.zg163.project.xqhuiguan.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji table read from assets/emoji (lines "drawable_name,[名称]"): turns [名称] codes into images.
 */
public class FaceConversionUtil {
	/** Faces on one page of the panel; each page also ends with a delete cell. */
	public static final int PAGE_SIZE = 20;
	/**
	 * Matches a bracketed run with no brackets inside, so in "[a[b]" only "[b]" is found; matched
	 * codes that are not in the table stay as plain text.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static FaceConversionUtil instance;
	private final Map<String, Integer> faces = new HashMap<String, Integer>();
	/** The codes of the panel, page by page. */
	public final List<List<String>> emojiLists = new ArrayList<List<String>>();

	public static FaceConversionUtil getInstace() {
		if (instance == null)
			instance = new FaceConversionUtil();
		return instance;
	}

	public void getFileText(Context context) {
		if (!faces.isEmpty())
			return;
		List<String> page = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(",");
				if (parts.length != 2)
					continue;
				// getIdentifier gives 0 when no drawable has that name, and such lines are dropped
				// so they take no panel cell.
				int id = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
				if (id == 0)
					continue;
				faces.put(parts[1], id);
				// A new page starts at the first face and after every PAGE_SIZE faces: 45 faces
				// give pages of 20, 20 and 5.
				if (page == null || page.size() == PAGE_SIZE) {
					page = new ArrayList<String>();
					emojiLists.add(page);
				}
				page.add(parts[1]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The drawable of a code, or 0 when the code is not a face. */
	public int getFaceRes(String code) {
		Integer id = faces.get(code);
		return id == null ? 0 : id;
	}

	public SpannableString getExpressionString(Context context, String str) {
		getFileText(context);
		SpannableString spannable = new SpannableString(str);
		// Images are 24 dp square; at density 3.0 that is 72 px.
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = CODE.matcher(str);
		while (matcher.find()) {
			int id = getFaceRes(matcher.group());
			if (id == 0)
				continue;
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
