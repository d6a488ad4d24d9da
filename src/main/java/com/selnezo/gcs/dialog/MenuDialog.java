package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnezo.gcs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu, shown at once from the constructor. A tap reports the option and closes.
 */
public class MenuDialog {

	private Dialog mDialog;

	public MenuDialog(Context context, final List<Option> listItems, final Listener listener) {
		mDialog = new Dialog(context, R.style.AppTheme2);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.dialog_menu);
		mDialog.setCanceledOnTouchOutside(true);

		List<String> names = new ArrayList<String>();
		for (Option option : listItems)
			names.add(option.getOption());
		ListView listView = (ListView) mDialog.findViewById(R.id.content_view);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_menu_dialog, R.id.option, names));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.click(listItems.get(position));
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public interface Listener {

		public void click(Option option);

	}

	/**
	 * One row: the shown text and the code the caller acts on.
	 */
	public static class Option {

		private String option;
		private int id;

		public Option(String option, int id) {
			this.option = option;
			this.id = id;
		}

		public String getOption() {
			return option;
		}

		public int getId() {
			return id;
		}
	}

}
