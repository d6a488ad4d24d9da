/*
 * Fills one comment row per item. Rows are reused through a ListItemView holder kept in the view's
 * tag, and every field is set again on each call.
 */
package com.selnezo.gcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.Comment;
import com.selnezo.gcs.http.HttpTool;

import java.util.List;

/**
 * Adapter for the comments customers left on the maintainer: the customer's logo and nickname, the
 * three service ratings, the comment text and its time. The fields are the member block of
 * CommentDetailsActivity.
 */
public class CommentListAdapter extends BaseAdapter{

	/**
	 * Inflater built from the constructor's context and used for every new row.
	 */
	private LayoutInflater listContainer;
	/**
	 * Kept by reference. Changes to it show up after notifyDataSetChanged.
	 */
	private List<Comment> listItems;

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ListItemView{
		public ImageView image;
		public TextView name;
		public TextView time;
		public RatingBar rb_serviceTec;
		public RatingBar rb_serviceEff;
		public RatingBar rb_serviceAtt;
		public TextView tv_content;
	}

	public CommentListAdapter(Context context, List<Comment> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must read the comment from the list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// A new row is inflated only when the list has none to recycle. Otherwise the holder is
		// read back from the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_comment, null);
			listItemView.image = (ImageView) convertView.findViewById(R.id.image);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			listItemView.rb_serviceTec = (RatingBar) convertView.findViewById(R.id.rb_serviceTec);
			listItemView.rb_serviceEff = (RatingBar) convertView.findViewById(R.id.rb_serviceEff);
			listItemView.rb_serviceAtt = (RatingBar) convertView.findViewById(R.id.rb_serviceAtt);
			listItemView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Comment comment = listItems.get(position);
		listItemView.name.setText(comment.getMemberNickName());
		// The displayed time comes from getMaintainerTime and the text from getMaintainerContent.
		listItemView.time.setText(comment.getMaintainerTime());
		listItemView.rb_serviceTec.setRating(comment.getServiceTec());
		listItemView.rb_serviceEff.setRating(comment.getServiceEff());
		listItemView.rb_serviceAtt.setRating(comment.getServiceAtt());
		listItemView.tv_content.setText(comment.getMaintainerContent());
		// The URL is HttpTool.ImagePath with the member's logo path appended. It loads through
		// MainActivity's shared imageLoader and options_user.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath+comment.getMemberLogoImg(), listItemView.image, MainActivity.options_user);
		return convertView;
	}

}
