/*
 * Sizes the two panes once, on the first onMeasure, then moves between them by horizontal scroll:
 * scrollX 0 shows the menu and scrollX menuWidth shows the content. A drag is left to
 * HorizontalScrollView until release, when the position snaps to open or closed. toggle flips
 * isOpen and animates the same way, and onLayout reapplies isOpen whenever the bounds change.
 */
package com.selnezo.gcs.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单。唯一的子控件是横向 LinearLayout：第 0 个子控件是菜单（屏宽减右边距），第 1 个是内容（屏宽）。
 * 开始时关闭（显示内容）。
 */
public class SlidingMenu extends HorizontalScrollView {

	private int menuWidth;
	/** 菜单打开时右侧露出的内容宽度 */
	private final int rightPadding;
	private boolean measured;
	private boolean isOpen;
	private boolean scrollable = true;

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				context.getResources().getDisplayMetrics());
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The flag keeps the widths from being reset on every pass; they come from the screen
		// width, not from the measure spec.
		if (!measured) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			menuWidth = dm.widthPixels - rightPadding;
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = dm.widthPixels;
			measured = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// On the first layout isOpen is false, so the view jumps to menuWidth and the content
			// shows.
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		int action = ev.getActionMasked();
		// Example: on a 1080 px screen at density 3, rightPadding is 240 px and menuWidth is 840,
		// so releasing at scrollX 400 opens the menu and releasing at 420 closes it.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 松手时拉过一半则打开，否则关闭
			isOpen = getScrollX() < menuWidth / 2;
			smoothScrollTo(isOpen ? 0 : menuWidth, 0);
			// Returning without calling super keeps HorizontalScrollView from starting its own
			// fling, which would carry past the snap target.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 打开或关闭菜单
	 */
	public void toggle() {
		isOpen = !isOpen;
		smoothScrollTo(isOpen ? 0 : menuWidth, 0);
	}

	/**
	 * false 时不响应拖动，触摸只交给子控件
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
