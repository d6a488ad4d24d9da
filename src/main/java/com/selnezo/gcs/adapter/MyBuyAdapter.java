/*
 * Shows a list of Goods as rows with a picture, user-type label, name, model, price with unit and
 * time added. getView makes or reuses a row through a holder kept in its tag, copies the text
 * fields from the Goods at that position, and chooses between a numeric price and placeholder
 * text. It then asks the shared image loader held in MainActivity to put the goods picture into
 * the row. Rows are display only: no click handlers are attached here.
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

public class MyBuyAdapter extends BaseAdapter{

	private LayoutInflater listContainer;  
    /**
     * The caller's own list is kept by reference, so what it holds when a row is drawn is what
     * appears.
     */
    private List<Goods> listItems; 
    private Context context;
    
    /**
     * Child views of one row, saved as the row's tag so a reused row needs no findViewById calls.
     */
    public final class ListItemView{  
    	public ImageView image;
    	public TextView userType;
    	public TextView name;
    	public TextView model;
    	public TextView price;
    	public TextView unit;
    	public TextView addTime;

	}
    
    public MyBuyAdapter(Context context, List<Goods> listItems) {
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
		
		// With no reusable row, a new one is inflated and its holder built. Otherwise the holder
		// saved on the old row is taken back.
		if (convertView == null) {  
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_my_buy, null);
			
            listItemView.image = (ImageView) convertView.findViewById(R.id.image);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.model = (TextView) convertView.findViewById(R.id.model);
            listItemView.userType = (TextView) convertView.findViewById(R.id.userType);
            listItemView.price = (TextView) convertView.findViewById(R.id.price);
            listItemView.unit = (TextView) convertView.findViewById(R.id.unit);
            listItemView.addTime = (TextView) convertView.findViewById(R.id.addTime);
            convertView.setTag(listItemView);  
        }else {  
        	listItemView = (ListItemView)convertView.getTag();  
        }
		
		listItemView.userType.setText(listItems.get(position).getUserTypeStr());
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.model.setText(listItems.get(position).getModel());
		
		// Only a positive price is shown as a number with the unit text. Zero or a negative price
		// shows "面议" and clears the unit, so a reused row never keeps an old unit.
		if(listItems.get(position).getPrice() > 0) {
			listItemView.unit.setText("元");
			// Adding "" turns the number into its string form for setText.
			listItemView.price.setText(listItems.get(position).getPrice()+"");
		}else {
			listItemView.unit.setText("");
			listItemView.price.setText("面议");
		}
		
		listItemView.addTime.setText(listItems.get(position).getAddTime());
		// The stored image name is joined to HttpTool.ImagePath to form the address, and
		// MainActivity.options gives the shared display settings.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath+listItems.get(position).getImage(), listItemView.image, MainActivity.options);
		return convertView;
	}

}
