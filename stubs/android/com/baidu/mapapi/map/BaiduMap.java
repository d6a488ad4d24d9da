package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap, the state behind a MapView: map type, status (centre
 * and zoom) and overlays. Moving the status to a new centre tells the status listener at once.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus status;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapStatusChangeListener listener;

	BaiduMap() {
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus old = status;
		status = update.status;
		if (status.zoom == 0 && old != null) {
			status = new MapStatus(status.target, old.zoom);
		}
		boolean moved = old == null || old.target.latitude != status.target.latitude
				|| old.target.longitude != status.target.longitude;
		if (moved && listener != null) {
			listener.onMapStatusChangeStart(old != null ? old : status);
			listener.onMapStatusChange(status);
			listener.onMapStatusChangeFinish(status);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}
}
