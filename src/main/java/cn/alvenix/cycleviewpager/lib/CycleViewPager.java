/*
 * Shows a row of image views in a ViewPager, with one indicator dot per real image, and can page
 * through them on its own. setData builds the dots, the click handlers and the adapter. In cycle
 * mode the list passed in carries one extra copy at each end, and realIndex maps every pager
 * position to the real image it shows. onPageSelected and onPageScrollStateChanged share
 * currentPosition and scrollState: once the pager is idle on a copy, jumpFromCopy moves it to the
 * matching real page. The handler reposts the wheel runnable after each page selection, so
 * auto-play keeps going until the fragment is destroyed. setCycle must come before setData, and
 * setData needs onCreateView to have run.
 */
package cn.alvenix.cycleviewpager.lib;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnezo.gcs.R;
import com.selnezo.gcs.adapter.ViewPagerAdapter;
import com.selnezo.gcs.entity.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图片：ViewPager 加底部小点，可循环、可自动轮播。循环时首尾两个视图是最后一张和第一张的副本，
 * 翻到副本上就跳回对应的真实页面。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Its length is the number of real images, not the number of pages. realIndex, jumpFromCopy
	 * and the wheel runnable all read it, and it stays empty until setData runs.
	 */
	private ImageView[] indicators = new ImageView[0];
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private int time = 5000;
	private int currentPosition = 0;
	/**
	 * Updated by onPageScrollStateChanged, so onPageSelected can tell whether a drag or settle is
	 * still going on.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private final Handler handler = new Handler();
	private final Runnable wheel = new Runnable() {
		@Override
		public void run() {
			// Needs at least two real images. It moves to the next pager position, wrapping with
			// the view count. The onPageSelected call that follows runs schedule again, which
			// keeps the loop going.
			if (isWheel && indicators.length > 1) {
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
			}
		}
	};

	public CycleViewPager() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		// Drops any pending auto-play step so it cannot touch the pager after the fragment is
		// gone.
		handler.removeCallbacks(wheel);
		super.onDestroy();
	}

	/**
	 * 设置是否循环，在 setData 之前调用
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * 设置数据（可重复调用）
	 * @param views 循环时首尾各多一个副本
	 * @param list 广告信息，每张图片一条
	 * @param listener 点击监听，可为 null
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, final ImageCycleViewListener listener) {
		infos = list;
		imageViews = new ArrayList<ImageView>(views);
		// For example, 5 views in cycle mode give 3 dots. Math.max keeps the array length at zero
		// when fewer than two views are passed in cycle mode.
		int count = isCycle ? views.size() - 2 : views.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[Math.max(count, 0)];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = (ImageView) inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicatorLayout.addView(indicators[i]);
		}
		if (listener != null) {
			for (int i = 0; i < imageViews.size(); i++) {
				// Copies report the same index as the image they copy. The handler reads infos
				// when it is clicked, so it uses the list from the latest setData call.
				final int position = realIndex(i);
				imageViews.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onImageClick(infos.get(position), position, v);
					}
				});
			}
		}
		viewPager.setAdapter(new ViewPagerAdapter(new ArrayList<View>(imageViews)));
		// In cycle mode the pager starts on position 1, the first real image. Calling
		// onPageSelected directly sets the dots and starts the timer, whatever the pager itself
		// reports.
		currentPosition = isCycle && indicators.length > 0 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		onPageSelected(currentPosition);
	}

	/**
	 * 设置是否自动轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		schedule();
	}

	/**
	 * 设置轮播间隔（毫秒）
	 */
	public void setTime(int time) {
		this.time = time;
		schedule();
	}

	/**
	 * Each call cancels the pending step and posts it again. The interval therefore counts from
	 * the last page change or setting change.
	 */
	private void schedule() {
		handler.removeCallbacks(wheel);
		if (isWheel) {
			handler.postDelayed(wheel, time);
		}
	}

	/** 页面位置对应的图片序号 */
	private int realIndex(int position) {
		if (!isCycle || indicators.length == 0) {
			return position;
		}
		// Shifts the position by one for the leading copy and wraps it. With 3 images and 5 pages,
		// position 0 maps to 2, position 4 maps to 0, and position 2 maps to 1.
		return (position - 1 + indicators.length) % indicators.length;
	}

	/** 循环时停在副本上则跳到对应的真实页面 */
	private void jumpFromCopy() {
		// With 3 images, position 0 jumps to page 3 and position 4 jumps to page 1, with no
		// animation. That jump fires onPageSelected again with the real position.
		if (isCycle && indicators.length > 0 && (currentPosition == 0 || currentPosition == imageViews.size() - 1)) {
			viewPager.setCurrentItem(realIndex(currentPosition) + 1, false);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		int index = realIndex(position);
		for (int i = 0; i < indicators.length; i++) {
			// 当前页的小点 enabled=false
			indicators[i].setEnabled(i != index);
		}
		// While a drag or settle is in progress the jump is put off. The idle state change then
		// performs it.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			jumpFromCopy();
		}
		schedule();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			jumpFromCopy();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 图片点击监听
	 */
	public static interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
