/*
 * Applies each CYTextView attribute only when it is present, so every absent one keeps the
 * TextView default; the constructor that takes only a context reads none.
 */
package com.soldanix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.e.web.R;

/**
 * 显示大段文字的TextView，读取CYTextView的属性：
 * textwidth（宽度）、typeface、textSize、textColor、lineSpacingExtra。未给出的属性保持TextView的默认值。
 */
public class AlignTextView extends TextView {

	/**
	 * 重构
	 * 
	 * @param context
	 */
	public AlignTextView(Context context) {
		super(context);
	}

	/**
	 * 重构
	 * 
	 * @param context
	 * @param attrs
	 */
	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CYTextView);
		if (a.hasValue(R.styleable.CYTextView_textwidth))
			setWidth(a.getDimensionPixelSize(R.styleable.CYTextView_textwidth, 0));
		if (a.hasValue(R.styleable.CYTextView_typeface)) {
			Typeface[] faces = { Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE };
			// The attribute value indexes DEFAULT, SANS_SERIF, SERIF and MONOSPACE in that order,
			// so 2 gives SERIF.
			setTypeface(faces[a.getInt(R.styleable.CYTextView_typeface, 0)]);
		}
		if (a.hasValue(R.styleable.CYTextView_textSize))
			setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.CYTextView_textSize, 0));
		if (a.hasValue(R.styleable.CYTextView_textColor))
			setTextColor(a.getColor(R.styleable.CYTextView_textColor, 0));
		if (a.hasValue(R.styleable.CYTextView_lineSpacingExtra))
			setLineSpacing(a.getDimension(R.styleable.CYTextView_lineSpacingExtra, 0), 1.0f);
		// Returns the TypedArray for reuse, so every value must be read before this call.
		a.recycle();
	}
}
