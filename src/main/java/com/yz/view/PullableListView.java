package com.yz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside a PullToRefreshLayout; the layout asks it through canScrollVertically whether it
 * is at its top or end.
 */
public class PullableListView extends ListView {

	/**
	 * Adds nothing to ListView. The three constructors allow creation both from code and from XML
	 * layouts.
	 */
	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
