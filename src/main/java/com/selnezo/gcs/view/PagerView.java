/*
 * Custom layout showing a swipeable set of stretched images with a row of dots below, one dot per
 * image; the current page's dot is disabled. The caller sets resource ids with setIocs or URLs
 * with setPics, and the setter called last picks the source. The caller then calls init, which
 * inflates pager_view, builds one ImageView and one dot per entry, and hands the images to a
 * ViewPagerAdapter. Page changes and dot taps keep the dots and page in step. The Listener hears
 * when a drag starts and receives the position with an is-last flag.
 */
package com.selnezo.gcs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerView extends LinearLayout implements View.OnClickListener,ViewPager.OnPageChangeListener{
	
	private Context mContext;

	
	private LinearLayout ll;
	private ViewPager vp;
	private int[] iocs;
	private String[] pics;
	/**
	 * true means pics is the source and false means iocs.
	 */
	private boolean isUrl = false;
	private List<View> views;
	private ViewPagerAdapter vpAdapter;
	/**
	 * One dot per page, indexed like the pages.
	 */
	private ImageView[] dots;//底部小点

	public void setIocs(int[] iocs) {
		this.iocs = iocs;
		isUrl = false;
	}
	
	public void setPics(String[] pics) {
		this.pics = pics;
		isUrl = true;
	}
	
	@SuppressLint("NewApi")
	public PagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public PagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public PagerView(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * 设置监听模式
	 */
	public void setListener(Listener listener){
		this.listener = listener;
	}
	
	public void init(){
		// init must run after a setter and only once, because each call inflates the layout into
		// this view again.
		LayoutInflater.from(mContext).inflate(R.layout.pager_view, this,true);
		
		ll = (LinearLayout) findViewById(R.id.ll);
		vp = (ViewPager) findViewById(R.id.viewpager);
		
		views = new ArrayList<View>();
		if(isUrl){
			// The chosen array must be set and non-empty: its length sets the page count, and
			// dots[0] is read below.
			dots = new ImageView[pics.length];
		}else{
			dots = new ImageView[iocs.length];
		}
		LayoutParams mParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// All dots share this one 20x20 params object, so the margin set in the loop applies to
		// every dot.
		LayoutParams dParams = new LayoutParams( 20, 20);
		for (int i = 0; i < dots.length; i++) {
			//图
			ImageView iv = new ImageView(mContext);
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			dParams.setMargins(10, 0, 10, 0);
			iv.setLayoutParams(mParams);
			if(isUrl){
				MainActivity.imageLoader.displayImage(pics[i], iv, MainActivity.options);
			}else{
				iv.setImageResource(iocs[i]);
			}
			views.add(iv);
			//底部小点
			ImageView dot = new ImageView(mContext);
			dot.setLayoutParams(dParams);
			dot.setBackgroundResource(R.drawable.dot);
			ll.addView(dot);
			// Reads the dot back as child i. This is the dot just added only if ll had no children
			// before the loop.
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			// The tag carries the page index that onClick reads back.
			dots[i].setTag(i);
		}
		// The first page starts selected.
		dots[0].setEnabled(false);
		
		//设置适配器
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}
	
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 从布局文件加载时 init 还没运行，没有图片和小点，由 init 建立
		if (dots == null) {
			return;
		}
		// When dots already exist, this rebuilds the pages from the current source but keeps the
		// existing dots as they are.
		vp = (ViewPager) findViewById(R.id.viewpager);
		
		views = new ArrayList<View>();
		LayoutParams mParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		for (int i = 0; i < dots.length; i++) {
			//图
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(mParams);
			if(isUrl){
				MainActivity.imageLoader.displayImage(pics[i], iv, MainActivity.options);
			}else{
				iv.setImageResource(iocs[i]);
			}
			views.add(iv);
		}
		//设置适配器
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	private Listener listener;
	
	public interface Listener{
		void onruning();
		void onchange(int position, boolean isLast);
	}
	

	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// Only the start of a drag is reported; other scroll states are ignored.
		case ViewPager.SCROLL_STATE_DRAGGING:
			if (listener!=null) {
				listener.onruning();
			}
			break;
		default:
			break;
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener!=null) {
			// Runs on each scroll step, so onchange can fire many times during one swipe. position
			// is the page at the left edge.
			listener.onchange(position, position==dots.length-1);
		}
		
	}
	
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	public void onClick(View v) {
		// Only dots carry an Integer tag, set in init.
		int position = (Integer)v.getTag();
		setCurView(position);
		setCurDot(position);
	}
	
	public void setCurView(int position){
		// Positions outside the page range are ignored.
		if (position<0||position>=dots.length) {
			return;
		}
		vp.setCurrentItem(position);
	}
	
	public void setCurDot(int position){
		if (position<0||position>dots.length-1) {
			return;
		}
		// Enabling every dot and then disabling one leaves exactly one dot marked.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setEnabled(true);//都设为未选中状态
		}
		dots[position].setEnabled(false);//设置为选中状态
		// Selecting a page or tapping a dot also reports onchange. Example: with 3 pages, position
		// 2 gives isLast true and position 1 gives false.
		if (listener!=null) {
			listener.onchange(position, position==dots.length-1);
		}
	}
}
