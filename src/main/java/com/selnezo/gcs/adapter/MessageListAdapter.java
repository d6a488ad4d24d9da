/*
 * Fills one message row per item. Rows are reused through a ListItemView holder kept in the view's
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
import com.selnezo.gcs.entity.Messages;

import java.util.List;

/**
 * Adapter for the user's messages: title, time, content and a mark on unread ones (isRead 0).
 */
public class MessageListAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	private List<Messages> listItems;

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ListItemView{
		public ImageView iv_isRead;
		public TextView title;
		public TextView time;
		public TextView tv_content;
	}

	public MessageListAdapter(Context context, List<Messages> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read the message from the list by position.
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
			convertView = listContainer.inflate(R.layout.item_message, null);
			listItemView.iv_isRead = (ImageView) convertView.findViewById(R.id.iv_isRead);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			listItemView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Messages messages = listItems.get(position);
		// The mark shows only when isRead is exactly 0, and any other value hides it. Both states
		// are set because a recycled row may still show the previous message's mark.
		listItemView.iv_isRead.setVisibility(messages.getIsRead() == 0 ? View.VISIBLE : View.GONE);
		listItemView.title.setText(messages.getTitle());
		listItemView.time.setText(messages.getMessageTime());
		listItemView.tv_content.setText(messages.getContent());
		return convertView;
	}

}
