/*
 * Fills list rows for menu entries, each showing a name, an icon, an optional count badge and, for
 * entries flagged with isClose, a close button. getView makes or reuses a row through a holder
 * stored in its tag, sets every widget from the IndexMenu at that position, and for closable
 * entries hooks the button to the Listener's close callback and starts an animation on the whole
 * row. Because rows are reused, each widget whose look depends on the entry is set on every bind,
 * not just when the row is first inflated.
 */
package com.selnezo.gcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.R;
import com.selnezo.gcs.menu.IndexMenu;

import java.util.List;

public class IndexMenuAdapter extends BaseAdapter{

	private LayoutInflater listContainer;  
    private List<IndexMenu> listItems; 
    private Context context;
    
    /**
     * Child views of one inflated row, kept in the row's tag so they are looked up only once per
     * row.
     */
    public final class ListItemView{  
    	public ImageView ioc;
    	public ImageView close;
    	public TextView count;
    	public TextView name;

	}
    
    public IndexMenuAdapter(Context context, List<IndexMenu> listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null; 
		
		// A null convertView means no old row is free, so a new one is inflated and its holder is
		// built; otherwise the saved holder is reused.
		if (convertView == null) {  
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_index_menu, null);
			
            listItemView.ioc = (ImageView) convertView.findViewById(R.id.ioc);
            listItemView.close = (ImageView) convertView.findViewById(R.id.close);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(listItemView);  
        }else {  
        	listItemView = (ListItemView)convertView.getTag();  
        }
		
		
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.ioc.setImageResource(listItems.get(position).getIoc());
		
		//显示消息数
		if(listItems.get(position).getCount() != null && !listItems.get(position).getCount().equals("0")){
			if(Integer.parseInt(listItems.get(position).getCount()) > 99) {
				listItemView.count.setText("99+");
			}else {
				listItemView.count.setText(listItems.get(position).getCount());
			}
			listItemView.count.setVisibility(View.VISIBLE);
		}else {
			// Clearing the text as well as hiding it keeps a reused row from holding the previous
			// entry's number.
			listItemView.count.setText("");
			listItemView.count.setVisibility(View.GONE);
		}
		
		// Hidden first because a reused row may come from a closable entry. Only entries with
		// isClose set show the button again.
		listItemView.close.setVisibility(View.GONE);
		//可删除时显示删除按钮并晃动
		if(listItems.get(position).isClose()) {
			listItemView.close.setVisibility(View.VISIBLE);
			listItemView.close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is called without a check, so setListener must come before any
					// entry with isClose set is drawn.
					listener.close(listItems.get(position));
				}
			});
			
			// The animation is loaded again on each bind of a closable entry and runs on the whole
			// row, not only on the button.
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.myanim);
			convertView.startAnimation(anim);
		}
		return convertView;
	}
	
	private Listener listener;

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		public void close(IndexMenu item);
	}

}
