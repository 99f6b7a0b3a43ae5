/*
 * Shows question content as a vertical stack of text and image views. setContent splits a string
 * at image markers and adds each text piece through appendText. appendImage adds tagged images.
 * Both keep their views in public lists, so getImageViewByTag can look images up.
 */
package com.soldanix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TiView extends LinearLayout {

	private Context context;
	public ArrayList<TextView> textViews;
	public ArrayList<ImageView> imageViews;

	/**
	 * 重构
	 * 
	 * @param context
	 * @param attrs
	 */
	public TiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	/**
	 * 重构
	 * 
	 * @param context
	 */
	public TiView(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lParam);
		this.context = context;
		textViews = new ArrayList<TextView>();
		imageViews = new ArrayList<ImageView>();
	}

	/**
	 * 添加需要展示的题的内容
	 * 
	 * @param text 题的内容
	 */
	public void appendText(CharSequence text) {
		TextView textView = new TextView(context);
		// text must be a String, or the cast throws ClassCastException; its HTML tags become
		// styled text.
		Spanned span = Html.fromHtml((String) text);
		textView.setText(span);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(18);
		textViews.add(textView);
		this.addView(textView);
	}

	/**
	 * 添加所需要展示的图片
	 * 
	 * @param d 图片对应的资源
	 * @param tag 图片对应的标签
	 */
	public void appendImage(Drawable d, String tag) {
		ImageView iv = new ImageView(context);
		iv.setTag(tag);
		iv.setImageDrawable(d);
		LayoutParams lParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels: 2 left, 5 top.
		lParam.setMargins(2, 5, 0, 0);
		iv.setLayoutParams(lParam);
		imageViews.add(iv);
		this.addView(iv);
	}

	/**
	 * 通过标签查找对应该标签图片
	 * 
	 * @param tag 要找的图片的标签
	 * @return 该标签对应的图片，找不到时为null
	 */
	public ImageView getImageViewByTag(String tag) {
		// Returns the first match in insertion order; tag must not be null, since equals is called
		// on it.
		Iterator<ImageView> it = imageViews.iterator();
		ImageView iv;
		while (it.hasNext()) {
			iv = it.next();
			if (tag.equals(iv.getTag())) {
				return iv;
			}
		}
		return null;
	}

	/**
	 * 将内容根据正则表达式按图片标记分割，并添加其中的文字
	 * 
	 * @param content 要匹配的内容
	 */
	public void setContent(String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		// A marker is "[/" followed by one or two digits and "]"; the markers themselves are
		// dropped, and no image is added for them.
		Pattern pImage = Pattern.compile("(\\[/[0-9]{1,2}])", Pattern.CASE_INSENSITIVE);
		Matcher mImage = pImage.matcher(content);
		int currentIndex = 0;
		boolean find = false;
		while (mImage.find()) {
			find = true;
			// Text before each marker becomes its own TextView, even when empty: "a[/1]b" gives
			// "a" then "b", and "[/1]b" gives "" then "b".
			appendText(content.substring(currentIndex, mImage.start()));
			mImage.group(0);
			currentIndex = mImage.end();
		}
		// With no marker, the whole string becomes one TextView.
		if (!find) {
			appendText(content);
			return;
		}
		appendText(content.substring(currentIndex));
	}

	/**
	 * 移除所有子view
	 */
	public void remove() {
		// textViews and imageViews are not cleared here, so they keep the views added before.
		this.removeAllViews();
	}
}
