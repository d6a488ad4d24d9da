/*
 * Shows a list of Orders, each row holding the machine's picture and code, the submit time, the
 * total money and a status text. getView makes or reuses a row through a holder stored in its tag
 * and fills every field from the Order at that position. The money label is shown only when the
 * total is above zero. The picture comes from the order's Machine and is loaded by the shared
 * image loader in MainActivity. Rows are display only: no click handling is attached.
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
import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.http.HttpTool;

import java.util.List;

public class OrderAdapter extends BaseAdapter{

	float x = 0;
	float ux = 0;
	
	private LayoutInflater listContainer;  
    /**
     * The caller's own list is kept by reference, so its contents when a row is drawn decide that
     * row.
     */
    private List<Order> listItems;
    private Context context;
    
    /**
     * Child views of one row, kept as the row's tag so a reused row skips findViewById.
     */
    public final class ListItemView{  
    	public ImageView images;
    	public TextView submitTime;
    	public TextView machineCode;
    	public TextView money;
    	public TextView stauts;

	}
    
    public OrderAdapter(Context context, List<Order> listItems) {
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
		
		// A null convertView means a new row is inflated and its holder built. Otherwise the
		// holder saved on the old row is taken back.
		if (convertView == null) {  
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_order, null);
			
            listItemView.images = (ImageView) convertView.findViewById(R.id.images);
            listItemView.stauts = (TextView) convertView.findViewById(R.id.stauts);
            listItemView.money = (TextView) convertView.findViewById(R.id.money);
            listItemView.submitTime = (TextView) convertView.findViewById(R.id.submitTime);
            listItemView.machineCode = (TextView) convertView.findViewById(R.id.machineCode);
            convertView.setTag(listItemView);  
        }else {  
        	listItemView = (ListItemView)convertView.getTag();  
        }
		
		// Visibility is set in both branches so a reused row never keeps the previous order's
		// setting. A total of zero or less hides the label.
		if(listItems.get(position).getAllMoney() > 0) {
			listItemView.money.setVisibility(View.VISIBLE);
		}else {
			listItemView.money.setVisibility(View.GONE);
		}
		// Every Order must carry a non-null Machine, since the code here and the image path below
		// both come from it.
		listItemView.machineCode.setText(listItems.get(position).getMachine().getMachineCode());
		listItemView.submitTime.setText(listItems.get(position).getSubmitTime());
		// The text is filled even when the label is hidden, as the yuan sign followed by the
		// total's string form.
		listItemView.money.setText("￥"+listItems.get(position).getAllMoney());
		listItemView.stauts.setText(listItems.get(position).getStatus());
		// The machine's stored image value is joined to HttpTool.ImagePath to form the address
		// that is loaded into the row.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath+listItems.get(position).getMachine().getMachineImgs(), listItemView.images, MainActivity.options);
		return convertView;
	}

}
