/*
 * Adds an edge pull to Gallery. When a drag starts on the first or last item and pulls past that
 * end, the whole view follows the finger, and on release it slides back. onTouchEvent shares x,
 * endx, selectedIndex and mxwidth across the down, move and up events of one gesture. Every event
 * still goes on to Gallery, and each fling becomes a single key step.
 */
package com.soldanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * This class is Gallery's sub-class. It used to implements the curicate effect
 * of the gallery. When slide the screen, the view will return back to it's
 * origin position.
 * 
 * 
 */

public class ImagesGallery extends Gallery {
	/**
	 * Space right of the touch-down point; only set when the press starts on the first item, so on
	 * the last item the value from an earlier press is used (0 before any).
	 */
	private float mxwidth;
	private float x;
	private int selectedIndex;
	/**
	 * Current drag offset from the touch-down point; 0 means no pull is shown.
	 */
	private float endx;

	public ImagesGallery(Context context) {
		super(context);
	}

	public ImagesGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImagesGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			endx = 0;

			selectedIndex = this.getSelectedItemPosition();
			if (selectedIndex == 0) {
				mxwidth = this.getWidth() - x;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (selectedIndex == 0 || selectedIndex == getCount() - 1) {
				float mx = event.getX();
				endx = mx - x;

				/**
				 * when the first image is slided to the right
				 */
				if (selectedIndex == 0) {
					// The pull goes only rightward and less than one view width; for example,
					// touching at 100 and moving to 160 gives endx 60 and shifts the view 60 px.
					if (endx > 0 && endx < this.getWidth()
							&& mx > x - mxwidth) {
						TranslateAnimation translate = new TranslateAnimation(
								endx, endx, 0, 0);

						translate.setDuration(25);
						translate.setFillAfter(true);
						this.startAnimation(translate);
					} else {
						endx = 0;
						selectedIndex = this.getSelectedItemPosition();
					}
				} else {
					/**
					 * when the last image is slided to the left
					 */
					if (endx < 0 && endx > -this.getWidth() * 2
							&& mx < x + mxwidth) {
						TranslateAnimation translate = new TranslateAnimation(
								endx, endx, 0, 0);

						translate.setDuration(25);
						translate.setFillAfter(true);
						this.startAnimation(translate);
					} else {
						endx = 0;
						selectedIndex = this.getSelectedItemPosition();
					}
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (selectedIndex == 0 || selectedIndex == getCount() - 1) {
				int index = this.getSelectedItemPosition();
				// Checks the position again, since the gallery may have moved to another item
				// during the drag.
				if ((index == 0 || index == getCount() - 1) && endx != 0) {
					TranslateAnimation translate = new TranslateAnimation(endx,
							0, 0, 0);
					translate.setDuration(300);
					translate.setFillAfter(true);
					this.startAnimation(translate);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Starts on the second item, not the first.
		setSelection(1);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kcode;
		// A rightward swipe sends DPAD_LEFT (previous item) and a leftward one sends DPAD_RIGHT.
		if (e2.getX() > e1.getX()) { 
			kcode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { 
			kcode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kcode, null);
		return true;
		}
}
