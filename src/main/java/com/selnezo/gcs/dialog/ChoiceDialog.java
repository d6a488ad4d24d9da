/*
 * Builds a centred list dialog from the options' texts and shows it at once. A tap passes the
 * Option at that position to the listener and closes the dialog. A tap outside closes it without
 * any callback.
 */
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
 * Single-choice list, shown at once from the constructor. A tap reports the option and closes.
 */
public class ChoiceDialog {

	private Dialog mDialog;

	public ChoiceDialog(Context context, final List<Option> listItems, final Listener listener) {
		mDialog = new Dialog(context, R.style.AppTheme2);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.dialog_choice);
		mDialog.setCanceledOnTouchOutside(true);

		// The texts are kept in the same order as listItems, so a list position also indexes
		// listItems.
		List<String> names = new ArrayList<String>();
		for (Option option : listItems)
			names.add(option.getOption());
		ListView listView = (ListView) mDialog.findViewById(R.id.content_view);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_choice_dialog, R.id.option, names));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is called without a null check, so callers must pass one. It runs
				// before the dialog is dismissed.
				listener.click(listItems.get(position));
				mDialog.dismiss();
			}
		});
		// Shown from the constructor, so creating a ChoiceDialog is enough to display it.
		mDialog.show();
	}

	public interface Listener {

		public void click(Option option);

	}

	/**
	 * One row: the shown text and its value.
	 */
	public static class Option {

		private String option;
		private String id;

		public Option(String option, String id) {
			this.option = option;
			this.id = id;
		}

		public String getOption() {
			return option;
		}

		public String getId() {
			return id;
		}
	}

}
