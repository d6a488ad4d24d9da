/*
 * Lets the user rate the order held in the static field order, which must be set before this
 * screen opens, because initView reads its member at once. The submit button checks both ratings,
 * then posts them with the typed text and the order id as request 0. On status 0 it sets
 * CommentDetailsActivity.type to 1 and goes back, so that screen reloads the evaluation in
 * onStart.
 */
package com.selnezo.gcs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnezo.gcs.entity.Order;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity{
	private CommentActivity context;
	private ImageView back;
	private TextView tv_name;
	private RatingBar rb_serviceCoo;
	private RatingBar rb_paySpe;
	private EditText et_input;
	private Button but_ok;

	/**
	 * Static handoff from the opening screen; it is read in initView and again when the request
	 * parameters are built.
	 */
	public static Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		setContentView(R.layout.activity_comment);
		context=this;
		back=(ImageView)findViewById(R.id.back);
		tv_name=(TextView)findViewById(R.id.tv_name);
		
		rb_serviceCoo=(RatingBar)findViewById(R.id.rb_serviceCoo);
		rb_paySpe=(RatingBar)findViewById(R.id.rb_paySpe);
		et_input=(EditText)findViewById(R.id.et_input);
		but_ok=(Button)findViewById(R.id.but_ok);		
		
		init();
	}
	
	private void init(){
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
			
		});
		but_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goOK();
			}
			
		});
		
		initView();
	}

	protected void goOK() {
		// Both ratings need at least one star; no rating gets the "please rate" toast.
		if(rb_serviceCoo.getRating()>=1){
			if(rb_paySpe.getRating()>=1){
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/evaluation/evaluateByMaintainer",0);
				return;
			}
		}
		showToast("请评分");
	}

	private void initView() {
		// A null order fails here, before any listener is usable.
		tv_name.setText(order.getMember().getNickName());
	}
	
	private HttpAsyncTask.Listener listener=new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int code) {

		}

		@Override
		public void onPostExecute(String string, int code) {
			JSONObject json;
			switch (code) {
			case 0:
				try {
					json = new JSONObject(string);
					if (json.getInt("status") == 0) {
						showToast("评论成功");
						// CommentDetailsActivity.onStart reads this flag: with 1 it fetches the
						// evaluation again and resets the flag to 0.
						CommentDetailsActivity.type=1;
						goBack();
					} else {
						showToast(json.get("message")+"");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;

			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int code,
				Object... objects) {
			switch (code) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				// Ratings are truncated, not rounded: 3.5 stars is sent as 3. goOK has already
				// ensured each is at least 1.
				parameter.add("serviceCoo", ""+(int)rb_serviceCoo.getRating());
				parameter.add("paySpe", ""+(int)rb_paySpe.getRating());
				// Nothing requires typed text; an empty box is sent as an empty string.
				parameter.add("memberContent", et_input.getText().toString());
				parameter.add("orderId", order.getOrderId());
				break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int code) {
			// Every request here is a POST; the default and case 0 agree.
			boolean isPost = true;
			switch (code) {
			case 0:
				isPost = true;
				break;

			}
			return isPost;
		}

		@Override
		public void fail(int code) {
		}

	};
}
