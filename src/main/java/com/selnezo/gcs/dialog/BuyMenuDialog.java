/*
 * Builds a top-anchored filter panel with three option grids. Each grid has its own OptionAdapter
 * holding a chosen index. The model list comes from ModelManage, and the seller type and condition
 * lists are fixed. Pressing the OK button passes the three chosen options to the listener, if one
 * is set, and closes the panel. The dialog and its adapters live as long as this object, so
 * showing it again keeps the earlier choices.
 */
package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selnezo.gcs.R;
import com.selnezo.gcs.manage.ModelManage;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter panel of the buy list: one choice each of machine type, seller type and condition, the
 * first ("全部") chosen at start. Made once and shown again by show(); the choices are kept.
 */
public class BuyMenuDialog {

	private Dialog mDialog;
	private Listener listener;
	/**
	 * One adapter for each grid: machine model, seller type and condition.
	 */
	private OptionAdapter name, type, is_new;

	public BuyMenuDialog(Context context) {
		mDialog = new Dialog(context, R.style.AppTheme2);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.TOP);
		mDialog.setContentView(R.layout.dialog_buy_menu);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A tap outside the panel closes it without calling the listener.
		mDialog.setCanceledOnTouchOutside(true);

		List<Option> names = new ArrayList<Option>();
		// The leading option in each list has an empty id. It is index 0, which is the option
		// chosen at start.
		names.add(new Option("全部", ""));
		// Each model gives its value as the shown text and its id as the option's value.
		for (ModelManage.Model model : ModelManage.getModelList("0"))
			names.add(new Option(model.getValue(), model.getId()));
		List<Option> types = new ArrayList<Option>();
		types.add(new Option("全部", ""));
		types.add(new Option("个人", "0"));
		types.add(new Option("商家", "1"));
		List<Option> news = new ArrayList<Option>();
		news.add(new Option("全部", ""));
		news.add(new Option("全新", "1"));
		news.add(new Option("二手", "0"));

		// The constructor binds each adapter to its grid as both adapter and click listener.
		name = new OptionAdapter(context, names, (GridView) mDialog.findViewById(R.id.grid_view));
		type = new OptionAdapter(context, types, (GridView) mDialog.findViewById(R.id.gridView));
		is_new = new OptionAdapter(context, news, (GridView) mDialog.findViewById(R.id.gridView1));

		mDialog.findViewById(R.id.but_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, OK only closes the panel.
				if (listener != null)
					listener.okClick(name.getChosen(), type.getChosen(), is_new.getChosen());
				mDialog.dismiss();
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void show() {
		mDialog.show();
	}

	public interface Listener {

		public void okClick(Option name, Option type, Option is_new);

	}

	/**
	 * One option: the shown text and its value, as in ChoiceDialog.
	 */
	public static class Option extends ChoiceDialog.Option {

		public Option(String option, String id) {
			super(option, id);
		}
	}

	/**
	 * One group of options in its grid; a tap makes that option the chosen one.
	 */
	class OptionAdapter extends BaseAdapter implements OnItemClickListener {

		private LayoutInflater listContainer;
		private List<Option> listItems;
		/**
		 * Index into listItems. It is set only from taps on this grid, so it stays in range for
		 * the fixed list.
		 */
		private int chosen = 0;

		public OptionAdapter(Context context, List<Option> listItems, GridView gridView) {
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
			gridView.setAdapter(this);
			gridView.setOnItemClickListener(this);
		}

		public Option getChosen() {
			return listItems.get(chosen);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Refreshes the grid so the old choice loses its highlight and the new one gains it.
			chosen = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so getChosen reads the list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No holder is used, so the child views are looked up on every call.
			if (convertView == null)
				convertView = listContainer.inflate(R.layout.item_buy_menu_dialog, null);
			TextView option = (TextView) convertView.findViewById(R.id.option);
			option.setText(listItems.get(position).getOption());
			// The chosen option is drawn in the accent colour.
			boolean isChosen = position == chosen;
			// Both colours are set every time because a recycled cell may have been the chosen
			// one.
			convertView.findViewById(R.id.ll_option).setBackgroundColor(isChosen ? 0xff1e88e5 : Color.WHITE);
			option.setTextColor(isChosen ? Color.WHITE : 0xff333333);
			return convertView;
		}
	}

}
