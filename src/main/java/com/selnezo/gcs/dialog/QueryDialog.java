/*
 * Drives a drill-down picker of up to four levels, with options from ModelManage, showing one
 * level at a time with a search box and a back icon. level selects which stored parent id and
 * title initData uses. Picking an option records its text for that level, stores its id as the
 * next level's parent id, and advances. Levels above the first add a trailing entry with id "-1"
 * that opens a PopDialog for free text. At level four the four values are joined with "-" and
 * passed to the Listener before the dialog closes.
 */
package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnezo.gcs.BaseActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.manage.ModelManage;
import com.selnezo.gcs.manage.ModelManage.Model;
import com.yz.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

public class QueryDialog {

	private BaseActivity context;
	private Dialog mDialog;
	private ImageView back;
	private TextView title;
	private EditText query;
	private List<Option> listItems;
	private List<Option> shownItems;
	private OptionAdapter adapter;

	private ListView listView;

	private Listener listener;

	/**
	 * pid is the parent id for the current load; pid1 is never written, so the first level always
	 * loads from "0", while pid2 to pid4 are set as the user picks.
	 */
	String pid = "0";
	String pid1 = "0";
	String pid2 = "0";
	String pid3 = "0";
	String pid4 = "0";
	/**
	 * Going back does not clear deeper values; they are overwritten when that level is picked
	 * again.
	 */
	String value1 = "";
	String value2 = "";
	String value3 = "";
	String value4 = "";
	String title1 = "";
	/**
	 * Current depth, from 1 to 4; back lowers it and a non-final pick raises it.
	 */
	int level = 1;

	public QueryDialog(BaseActivity context, Listener listener) {
		this.context = context;
		this.listener = listener;

		mDialog = new Dialog(context, R.style.AppTheme);
		Window window = mDialog.getWindow();
		LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setGravity(Gravity.TOP);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setContentView(R.layout.dialog_query);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

		back = (ImageView) mDialog.findViewById(R.id.back);
		title = (TextView) mDialog.findViewById(R.id.title);
		query = (EditText) mDialog.findViewById(R.id.query);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the first level back closes the picker; deeper down it reloads the previous
				// level from its stored parent id and keeps the earlier picks.
				if (QueryDialog.this.level <= 1) {
					mDialog.dismiss();
				} else {
					level--;
					initData();
				}
			}
		});

		listItems = new ArrayList<Option>();
		adapter = new OptionAdapter(context, listItems);

		listView = (ListView) mDialog.findViewById(R.id.content_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

		mDialog.show();

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				query(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		initData();

	}

	private void initData() {

		// Level N reads title index N-1 and parent id pidN.
		switch (level) {
		case 1:
			title1 = ModelManage.getTitle(0);
			pid = pid1;
			break;
		case 2:
			title1 = ModelManage.getTitle(1);
			pid = pid2;
			break;
		case 3:
			title1 = ModelManage.getTitle(2);
			pid = pid3;
			break;
		case 4:
			title1 = ModelManage.getTitle(3);
			pid = pid4;
			break;
		}
		title.setText("请选择" + title1);
		List<Model> list = ModelManage.getModelList(pid);

		// Empties the list in place before refilling it from the models of the current parent id.
		listItems.removeAll(listItems);
		for (int i = 0; i < list.size(); i++) {
			Model model = list.get(i);
			Option option = new Option(model.getValue(), model.getId());
			listItems.add(option);
		}
		// Above the first level, a trailing entry with id "-1" lets the user type a value
		if (level != 1)
			listItems.add(new Option("手动输入其他" + title1, "-1"));
		// shownItems always mirrors what the adapter shows, so click positions map to the right
		// option.
		shownItems = listItems;
		adapter = new OptionAdapter(context, listItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Filters the current level's options by StringTool.isContain on their text and re-appends a
	 * fresh manual-input entry. Example: at level 2 with options A, B, C plus the manual entry,
	 * listItems has 4 items and end is 3. Only A, B and C are tested, and the manual entry is
	 * added back once, whatever the query.
	 */
	public void query(String string) {

		List<Option> filtered = new ArrayList<Option>();
		// The manual-input entry only exists above the first level
		int end = level != 1 ? listItems.size() - 1 : listItems.size();
		for (int i = 0; i < end; i++) {
			Option option = listItems.get(i);
			if (StringTool.isContain(option.getOption(), string))
				filtered.add(option);
		}
		if (level != 1)
			filtered.add(new Option("手动输入其他" + title1, "-1"));
		shownItems = filtered;
		adapter = new OptionAdapter(context, filtered);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

	}

	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position indexes shownItems, the filtered list, not listItems.
			final Option option = shownItems.get(position);
			if ("-1".equals(option.getId())) {
				// Typed text replaces a list pick: it becomes this level's value, and the next
				// level loads with "-1" as its parent id.
				final PopDialog dialog = new PopDialog(context, "请输入" + title1);
				dialog.setInput("请输入" + title1);
				dialog.setListener("确定", new PopDialog.Listener() {

					@Override
					public void click() {
						String str = dialog.getInput().trim();
						// Empty or all-space input only shows a toast and leaves the level
						// unchanged, but the popup still closes, so the user must tap the manual
						// entry again.
						if (str.equals("")) {
							context.showToast("不能为空");
						} else {
							switch (level) {
							case 1:
								value1 = str;
								pid2 = "-1";
								break;
							case 2:
								value2 = str;
								pid3 = "-1";
								break;
							case 3:
								value3 = str;
								pid4 = "-1";
								break;
							case 4:
								value4 = str;
								// Final level: the result joins all four values, for example
								// "A-B-C-D", and level stays at 4.
								if (listener != null)
									listener.click(value1 + "-" + value2 + "-"
											+ value3 + "-" + value4);
								mDialog.dismiss();
								break;
							}
							if (level != 4) {
								level++;
								initData();
							}
						}
					}
				});
				dialog.show();
			} else {
				// A list pick stores the option text and passes its id on as the next level's
				// parent id.
				switch (level) {
				case 1:
					value1 = option.getOption();
					pid2 = option.getId();
					break;
				case 2:
					value2 = option.getOption();
					pid3 = option.getId();
					break;
				case 3:
					value3 = option.getOption();
					pid4 = option.getId();
					break;
				case 4:
					value4 = option.getOption();
					if (listener != null)
						listener.click(value1 + "-" + value2 + "-" + value3
								+ "-" + value4);
					mDialog.dismiss();
					break;
				}
				// Level 4 is final and is handled in the switch, so only the lower levels advance
				// and reload.
				if (level != 4) {
					level++;
					initData();
				}
			}
		}
	}

	public interface Listener {

		public void click(String value);

	}

	/**
	 * Pairs the displayed text with its model id; an id of "-1" marks the manual-input entry.
	 */
	public static class Option {

		private String option;
		private String id;

		public String getOption() {
			return option;
		}

		public String getId() {
			return id;
		}

		public Option(String option, String id) {
			this.option = option;
			this.id = id;
		}
	}

	/**
	 * Renders the list it was built with; every load or filter builds a new adapter instead of
	 * notifying this one.
	 */
	class OptionAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private List<Option> listItems;

		public OptionAdapter(Context context, List<Option> listItems) {
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		/**
		 * Nothing reads items through the adapter; clicks use shownItems directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are always 0; the click listener relies on position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView listItemView = null;

			// Rows are recycled through the tag holder, so the text color is reset on every bind
			// before the manual entry is recolored.
			if (convertView == null) {
				listItemView = new ListItemView();

				convertView = listContainer.inflate(R.layout.item_query_dialog,
						null);

				listItemView.option = (TextView) convertView
						.findViewById(R.id.option);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Manual-input entry is highlighted
			listItemView.option.setTextColor(Color.WHITE);
			if ("-1".equals(listItems.get(position).getId())) {
				listItemView.option.setTextColor(0xff1aa2e6);
			}
			listItemView.option.setText(listItems.get(position).getOption());

			return convertView;
		}

		public final class ListItemView {
			public TextView option;
		}

	}

}
