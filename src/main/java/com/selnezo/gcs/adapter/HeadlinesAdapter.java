/*
 * Shows one headline title per row and reuses rows the list passes back.
 */
package com.selnezo.gcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.Headlines;

import java.util.List;

/**
 * Adapter for the public headlines on the index page: one title per row.
 */
public class HeadlinesAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	private List<Headlines> listItems;

	public HeadlinesAdapter(Context context, List<Headlines> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must take the item from the list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is used, so tv_title is looked up on every call, including for recycled rows.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_headlines, null);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(listItems.get(position).getTitle());
		return convertView;
	}

}
