/*
 * Fills list rows for menu entries, each row showing a name, an icon and a round marker that
 * reflects the entry's added flag. getView makes or reuses a row, copies the data from the
 * IndexMenu at that position, and wires the marker so a tap passes that entry and its position to
 * the current Listener. The adapter never changes the added flag itself, so a tap changes the
 * marker only after that flag changes and the row is drawn again.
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
import com.selnezo.gcs.menu.IndexMenu;

import java.util.List;

public class AddFunctionAdapter extends BaseAdapter{

	private LayoutInflater listContainer;  
    /**
     * The caller's own list is kept, not a copy, so its contents when a row is drawn decide what
     * that row shows.
     */
    private List<IndexMenu> listItems; 
    private Context context;
    
    /**
     * Holds the child views of one inflated row and is stored as the row's tag, so a reused row
     * skips the findViewById lookups.
     */
    public final class ListItemView{  
    	public ImageView ioc;
    	public TextView name;
    	public ImageView isAdd;

	}
    
    public AddFunctionAdapter(Context context, List<IndexMenu> listItems) {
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
		
		if (convertView == null) {  
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_add_function, null);
			
            listItemView.ioc = (ImageView) convertView.findViewById(R.id.ioc);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.isAdd = (ImageView) convertView.findViewById(R.id.isAdd);
            convertView.setTag(listItemView);  
        }else {  
        	// A reused row always carries the holder set when it was first inflated.
        	listItemView = (ListItemView)convertView.getTag();  
        }
		
		
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.ioc.setImageResource(listItems.get(position).getIoc());
		
		//是否已加入底部菜单
		if(listItems.get(position).isAdd()) {
			listItemView.isAdd.setBackgroundResource(R.drawable.check_true_yuan);
		}else {
			listItemView.isAdd.setBackgroundResource(R.drawable.check_false_yuan);
		}
		
		//单击选中
		listItemView.isAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.OKClick(listItems.get(position), position);
			}
		});
		return convertView;
	}
	
	/**
	 * Null until setListener is called; taps made before then do nothing.
	 */
	private Listener listener;

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		public void OKClick(IndexMenu item, int position);
	}

}
