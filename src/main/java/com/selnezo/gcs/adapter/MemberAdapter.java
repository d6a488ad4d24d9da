/*
 * Fills one row per member from the item_maintainer layout. Rows are reused through a ListItemView
 * holder kept in the view's tag, and every field is set again on each call.
 */
package com.selnezo.gcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.Member;
import com.selnezo.gcs.http.HttpTool;

import java.util.List;

/**
 * Adapter for the collected customers: avatar, nickname, VIP level and credibility, shown as in
 * MemberActivity.
 */
public class MemberAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	private List<Member> listItems;

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ListItemView{
		public ImageView image;
		public TextView name;
		public TextView vip;
		public TextView prestige_f;
	}

	public MemberAdapter(Context context, List<Member> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read the member from the list by position.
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
			convertView = listContainer.inflate(R.layout.item_maintainer, null);
			listItemView.image = (ImageView) convertView.findViewById(R.id.image);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.vip = (TextView) convertView.findViewById(R.id.vip);
			listItemView.prestige_f = (TextView) convertView.findViewById(R.id.prestige_f);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Member member = listItems.get(position);
		listItemView.name.setText(member.getNickName());
		// Level 3 is shown as "VIP3".
		listItemView.vip.setText("VIP" + member.getLevel());
		// A credibility of 95 is shown as "信誉 95%".
		listItemView.prestige_f.setText("信誉 " + member.getCredibility() + "%");
		// The avatar URL is HttpTool.ImagePath with the logo path appended. It loads through
		// MainActivity's shared imageLoader and options_user.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath+member.getLogoImg(), listItemView.image, MainActivity.options_user);
		return convertView;
	}

}
