/*
 * Lays out its children as full-size pages in a horizontal row and moves between them by touch.
 * dispatchTouchEvent feeds every event to the velocity tracker. onInterceptTouchEvent takes
 * sideways drags away from the pages, and onTouchEvent makes the content follow the finger. On
 * release it picks a target page for snapToScreen, which starts a Scroller animation that
 * computeScroll advances frame by frame. curScreen holds the current page index.
 */
package com.dravonex.startpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Guide pages side by side, each as wide as this layout. A drag or fling moves one page and tells
 * the listener the new page.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Pixels per second; a release faster than this turns the page however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final VelocityTracker velocityTracker = VelocityTracker.obtain();
	private final int touchSlop;
	private int curScreen;
	private float lastMotionX;
	private OnViewChangeListener onViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeLintener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured at exactly this layout's size, so each page fills the view.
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
			// Child i spans x = i·width to (i+1)·width; with width 1080, page 2 spans 2160 to
			// 3240.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the view re-aligns to the current page, except while a snap is
		// animating, when the jump would cut the animation.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Cleared at each new gesture so the release velocity reflects only this gesture.
			velocityTracker.clear();
		}
		// Recorded in dispatch so moves that first went to a child, before interception, still
		// count toward the velocity.
		velocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Takes the touch from a page once it moves sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastMotionX = ev.getX();
			// A touch during a running snap is taken at once, so the page can be caught
			// mid-animation.
			return !scroller.isFinished();
		}
		// lastMotionX is not updated here, so the slop is measured from the down point, and the
		// first move onTouchEvent handles scrolls the whole distance.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - lastMotionX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Content follows the finger: moving left 30 px makes lastMotionX − x = 30 and scrolls
			// right by 30.
			scrollBy((int) (lastMotionX - ev.getX()), 0);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A unit of 1000 gives pixels per second; positive means the finger moved right,
			// toward the previous page.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(curScreen + 1);
			} else {
				// Rounds the scroll to the nearest page: width 1080 and scrollX 1700 give (1700 +
				// 540) / 1080 = 2; max guards a zero width.
				int nearest = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
				// Limited to one page from the current one, so even a long slow drag moves at most
				// one page.
				snapToScreen(Math.max(curScreen - 1, Math.min(curScreen + 1, nearest)));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(curScreen);
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		// Clamped to 0..childCount−1, so a fling past either end snaps back; with no children this
		// gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// Duration is twice the distance in ms; 540 px takes 1080 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		// The listener hears only real page changes, not a snap back to the same page.
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (onViewChangeListener != null) {
				onViewChangeListener.onViewChange(curScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs; each step moves the view and asks for another
		// draw until the scroll ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
