/*
 * Checks the rubber-band drag at the gallery's last item: with three items in a 480×200 layout and
 * the third selected, a 60-pixel drag to the left must start a TranslateAnimation.
 */
package com.soldanix.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dragging past either end of the gallery pulls it along (rubber band).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagesGalleryTest {

	@Test
	public void lastItemDraggedLeftFollowsTheFinger() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ImagesGallery gallery = new ImagesGallery(activity);
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "1", "2", "3" }));
		activity.setContentView(gallery);
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 200);
		gallery.setSelection(2);
		// The events go straight to onTouchEvent; the move from x 300 to 240 twenty milliseconds
		// later drags past the end, since no item lies beyond the third.
		gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		gallery.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 240, 100, 0));
		assertTrue(gallery.getAnimation() instanceof TranslateAnimation);
	}
}
