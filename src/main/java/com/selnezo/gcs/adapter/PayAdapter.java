/*
 * Fills one payment type per row. Rows are reused through a ListItemView holder kept in the view's
 * tag, and every field is set again on each call.
 */
package com.selnezo.gcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.PayType;

import java.util.List;

/**
 * Adapter for the payment types: icon, name, remarks and a check mark on the chosen one.
 */
public class PayAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	private List<PayType> listItems;

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ListItemView{
		public ImageView ioc;
		public TextView name;
		public TextView remarks;
		public ImageView isCleck;
	}

	public PayAdapter(Context context, List<PayType> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read the PayType from the list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_pay, null);
			listItemView.ioc = (ImageView) convertView.findViewById(R.id.ioc);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.remarks = (TextView) convertView.findViewById(R.id.remarks);
			listItemView.isCleck = (ImageView) convertView.findViewById(R.id.isCleck);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}

		PayType pay = listItems.get(position);
		// getIoc is used directly as a drawable resource id.
		listItemView.ioc.setImageResource(pay.getIoc());
		listItemView.name.setText(pay.getName());
		listItemView.remarks.setText(pay.getRemarks());
		// Both images are set every time, so a recycled row never keeps the previous item's check
		// mark. The mark changes only after the caller updates the flags and refreshes the list.
		listItemView.isCleck.setImageResource(pay.isCleck() ? R.drawable.check_true_yuan : R.drawable.check_false_yuan);
		return convertView;
	}

}
