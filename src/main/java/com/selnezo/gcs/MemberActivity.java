/*
 * Shows the profile of the Member held in the static member field and lets the user collect that
 * person with one request. The caller must assign member before this activity starts. onCreate
 * binds the views, init attaches the click handlers, and initView copies member's fields into the
 * views. Tapping the cell view starts an HttpAsyncTask with type 0, and the shared listener uses
 * that type both to build the POST parameters and to choose how to read the JSON reply.
 */
package com.selnezo.gcs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnezo.gcs.entity.Member;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpAsyncTask.Listener;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {
	/**
	 * Set by the launching code rather than passed in an Intent; when it is null, initView leaves
	 * every view at its layout default.
	 */
	public static Member member;
	private MemberActivity context;
	private ImageView back;
	private CircularImageView image;
	private TextView cell, name, company, certification, prestige_f, vip, adderss;
	private RatingBar prestige;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintainer);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		image = (CircularImageView) findViewById(R.id.image);
		cell = (TextView) findViewById(R.id.cell);
		name = (TextView) findViewById(R.id.name);
		company = (TextView) findViewById(R.id.company);
		certification = (TextView) findViewById(R.id.certification);
		prestige_f = (TextView) findViewById(R.id.prestige_f);
		prestige = (RatingBar) findViewById(R.id.prestige);
		vip = (TextView) findViewById(R.id.vip);
		adderss = (TextView) findViewById(R.id.adderss);
		init();
	}
	private void init() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 selects the collect branch in listener. Its request reads member, so
				// member must still be non-null when the cell is tapped.
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/collector/collectMaintainer", 0);
			}
		});
		
		initView();
	}
	@SuppressLint("NewApi") private void initView() {
		if(member != null) {
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath + member.getLogoImg(), image, MainActivity.options_user);
			name.setText(member.getNickName());
			// Appending "" hands setText a String, so a null address shows as the text "null".
			adderss.setText(member.getAddress() + "");
			// A credibility of 80, for example, shows as "80%" here and as 4.0 stars on the bar
			// below.
			prestige_f.setText(member.getCredibility() + "%");
			// Credibility is a percentage; the five-star bar shows it scaled by 1/20.
			prestige.setRating(member.getCredibility() / 20.0f);
			vip.setText("VIP" + member.getLevel());
			// Without a company, the company view keeps its layout text.
			if(member.getCompany() != null) company.setText(member.getCompany().getCompanyName());
			// Only an isAu of 1 shows the certified label; every other value, including 0, shows
			// the uncertified one.
			if(member.getIsAu() == 1) {
				certification.setText("已认证");
			} else {
				certification.setText("未认证");
			}
		}
	}
	/**
	 * One listener serves every request this activity starts. The int type given to execute picks
	 * the branch in each callback, and only type 0 is handled.
	 */
	private Listener listener = new Listener() {
		@Override
		public void onPreExecute(int type) {}
		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A status of 0 means success. Any other status shows the server's message,
					// and a reply that is not valid JSON shows the generic failure toast.
					if(jsonObject.getInt("status") == 0) {
						context.showToast("已收藏");
					} else  {
						context.showToast(jsonObject.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			}
		}
		@Override
		public HttpParameter doInBackground(HttpParameter httpParameter, int type, Object... params) {
			switch (type) {
			case 0:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				httpParameter.add("collectorEd", member.getUserId());
				break;
			}
			return httpParameter;
		}
		@Override
		public boolean isPost(int type) {
			// Every type, handled or not, is sent as POST.
			boolean b = true;
			switch (type) {
			case 0:
				b = true;
				break;
			}
			return b;
		}
		@Override
		public void fail(int type) {}
	};

}
