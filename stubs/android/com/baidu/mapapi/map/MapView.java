package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's MapView. It draws no map, only a light background; dragging
 * across it moves the map's centre by the dragged distance (at 256-pixel tiles for the zoom),
 * which the BaiduMap reports to its status listener when the finger lifts.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap();
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0xFFE8EEF0);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub, while the Baidu SDK's MapView resumes its map's lifecycle here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		MapStatus s = map.getMapStatus();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP && s != null) {
			double degPerPx = 360 / (256 * Math.pow(2, s.zoom))
					/ getResources().getDisplayMetrics().density;
			LatLng t = new LatLng(s.target.latitude + (e.getY() - downY) * degPerPx,
					s.target.longitude - (e.getX() - downX) * degPerPx);
			map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.target(t).zoom(s.zoom).build()));
		}
		return true;
	}
}
