package com.selnezo.gcs.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Context menu, shown at once from the constructor through a ChoiceDialog. A tap reports the
 * option and closes.
 */
public class MenuDialog {

	/**
	 * Each row's ChoiceDialog id is its index as a string, e.g. "2" for the third row. The click
	 * parses it back, so listItems must not change while the menu is open.
	 */
	public MenuDialog(Context context, final List<Option> listItems, final Listener listener) {
		List<ChoiceDialog.Option> options = new ArrayList<ChoiceDialog.Option>();
		for (int i = 0; i < listItems.size(); i++)
			options.add(new ChoiceDialog.Option(listItems.get(i).getOption(), "" + i));
		new ChoiceDialog(context, options, new ChoiceDialog.Listener() {

			@Override
			public void click(ChoiceDialog.Option option) {
				listener.click(listItems.get(Integer.parseInt(option.getId())));
			}
		});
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
