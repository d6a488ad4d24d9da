/*
 * Shows a list of Goods as rows with a picture, user-type label, name, model, price with unit,
 * time added and a close label. getView makes or reuses a row through a holder kept in its tag and
 * fills every field from the Goods at that position. The close label appears only when the item's
 * close flag is 1. Prices above zero show as numbers and all others show placeholder text. The
 * picture is loaded through the shared image loader and options held in MainActivity.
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
import com.selnezo.gcs.entity.Goods;
import com.selnezo.gcs.http.HttpTool;

import java.util.List;

public class MySellAdapter extends BaseAdapter{

	private LayoutInflater listContainer;  
    private List<Goods> listItems; 
    private Context context;
    
    /**
     * Child views of one row, saved as the row's tag so a reused row needs no further lookups.
     */
    public final class ListItemView{  
    	public ImageView image;
    	public TextView userType;
    	public TextView name;
    	public TextView model;
    	public TextView price;
    	public TextView unit;
    	public TextView addTime;
    	public TextView close;

	}
    
    public MySellAdapter(Context context, List<Goods> listItems) {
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
		
		// With no reusable row a new one is inflated and its holder built. Otherwise the holder
		// stored on the old row is reused.
		if (convertView == null) {  
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_my_sell, null);
			
            listItemView.image = (ImageView) convertView.findViewById(R.id.image);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.model = (TextView) convertView.findViewById(R.id.model);
            listItemView.userType = (TextView) convertView.findViewById(R.id.userType);
            listItemView.price = (TextView) convertView.findViewById(R.id.price);
            listItemView.unit = (TextView) convertView.findViewById(R.id.unit);
            listItemView.addTime = (TextView) convertView.findViewById(R.id.addTime);
            listItemView.close = (TextView) convertView.findViewById(R.id.close);
            convertView.setTag(listItemView);  
        }else {  
        	listItemView = (ListItemView)convertView.getTag();  
        }
		// The label is hidden on every bind because a reused row may still show it from an item
		// whose flag was 1.
		listItemView.close.setVisibility(View.GONE);
		listItemView.userType.setText(listItems.get(position).getUserTypeStr());
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.model.setText(listItems.get(position).getModel());
		// Only a value of exactly 1 shows the label. Values such as 0 or 2 leave it hidden from
		// the reset above.
		if(listItems.get(position).getCloseFlag() == 1) {
			listItemView.close.setVisibility(View.VISIBLE);
		}
		// A positive price is shown as its number followed by the unit text. Zero or a negative
		// price shows "面议" and blanks the unit.
		if(listItems.get(position).getPrice() > 0) {
			listItemView.unit.setText("元");
			listItemView.price.setText(listItems.get(position).getPrice()+"");
		}else {
			listItemView.unit.setText("");
			listItemView.price.setText("面议");
		}
		
		listItemView.addTime.setText(listItems.get(position).getAddTime());
		// The address is HttpTool.ImagePath followed by the item's stored image name.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath+listItems.get(position).getImage(), listItemView.image, MainActivity.options);
		return convertView;
	}

}
