/*
 * Places the children side by side, each one container width wide, and pages by moving the
 * container's scroll offset. Drags scroll directly through the GestureDetector, a fling or a
 * release snaps to a page through the Scroller, and computeScroll steps that animation on each
 * frame. curScreen is the current page shared by all paths; the setters clamp it and report
 * changes to the listener.
 */
package com.soldanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页的容器：每个子视图占满一页，左右拖动或快划翻页，点击回调当前页。
 * 自动滚动时每5秒翻到下一页，最后一页之后回到第一页。
 */
public class BannerLayout extends ViewGroup {

	private static final int AUTO_SCROLL_DELAY = 5000;

	private Scroller scroller;
	private GestureDetector detector;
	private int curScreen;
	private boolean flung;
	private boolean autoScroll = true;

	private ScrollToChangeListener listener;
	private ClickListener clickListener;

	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Wraps with modulo, so with 3 pages it goes from page 2 back to 0, scrolling across
			// all pages; with one page or none it only reposts itself.
			if (getChildCount() > 1)
				snapToScreen((curScreen + 1) % getChildCount());
			postDelayed(this, AUTO_SCROLL_DELAY);
		}
	};

	/**
	 * 重构
	 * 
	 * @param context
	 */
	public BannerLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 重构
	 * 
	 * @param context
	 * @param attrs
	 */
	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Cleared on each press so that an earlier fling does not suppress the snap on
				// this release, and a running snap stops so the drag starts where the content is.
				flung = false;
				if (!scroller.isFinished())
					scroller.abortAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (clickListener != null)
					clickListener.onClick(curScreen);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 横向拖动时不让外层（如ScrollView）抢走手势
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the previous x minus the current x, so moving the finger left gives
				// a positive value and shows the next page.
				scrollBy((int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flung = true;
				// A negative velocity is a leftward swipe, which means the next page; snapToScreen
				// clamps a target past either end.
				snapToScreen(velocityX < 0 ? curScreen + 1 : curScreen - 1);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width, so with width 480 child 2 covers 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// 尺寸确定后再对准当前页（scrollToScreen可能在布局前调用）
		if (changed)
			scrollTo(curScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		int action = event.getAction();
		// The detector runs first, so a fling on this release has already set flung and snapped,
		// and this snap is skipped.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
			// 拖过半页则翻页，否则回到当前页
			int width = getWidth();
			// Rounds the offset to the nearest page: with width 480, scrollX 700 gives
			// (700+240)/480 = 1 and scrollX 730 gives 2. A zero width keeps curScreen.
			snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : curScreen);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (listener != null)
				listener.change(curScreen);
		}
		int delta = curScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in px, so going 480 px back takes 480 ms; the
		// listener fires only when the page actually changes.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	/**
	 * 直接跳到某页（不滚动）
	 */
	public void scrollToScreen(int whichScreen) {
		curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(curScreen * getWidth(), 0);
		if (listener != null)
			listener.change(curScreen);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		curScreen = 0;
		scrollTo(0, 0);
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
		// Removing first prevents a second pending post; posting waits for a window, since
		// onAttachedToWindow posts when none exists yet.
		removeCallbacks(autoScrollRunnable);
		if (autoScroll && getWindowToken() != null)
			postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll)
			postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoScrollRunnable);
		super.onDetachedFromWindow();
	}

	public void setListener(ScrollToChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes a ClickListener, so it is an overload beside View.setOnClickListener; taps reach it
	 * through the gesture detector with the current page.
	 */
	public void setOnClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 翻页侦听器，参数为新的当前页
	 */
	public interface ScrollToChangeListener {
		public void change(int position);
	}

	/**
	 * 点击侦听器，参数为当前页
	 */
	public interface ClickListener {
		public void onClick(int position);
	}
}
