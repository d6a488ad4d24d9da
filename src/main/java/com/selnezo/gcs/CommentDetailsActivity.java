/*
 * Shows both sides of an order's evaluation from the static comment, or fetches it by the static
 * orderId when comment is null. initView handles the maintainer-status block and the member-status
 * block separately, showing each only when its status is 1. When the maintainer side is unset, it
 * offers to open CommentActivity. A fetch (request 0, GET) feeds getComment, which stores the
 * result and runs initView again; onStart refetches once after CommentActivity has set type to 1.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnezo.gcs.dialog.OkDialog;
import com.selnezo.gcs.entity.Comment;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailsActivity extends BaseActivity{
	private CommentDetailsActivity context;
	private ImageView back;

	/**
	 * Only onStart reads it, and only when orderId is set; it is reset to 0 as soon as the refetch
	 * starts.
	 */
	public static int type=0;//判断是否是去评价进入的
	
	private LinearLayout ll_maintainer;
	private LinearLayout ll_member;
	
	private CircularImageView maintainer_head;
	private TextView maintainer_name;
	private TextView maintainerTime;
	private TextView memberContent;
	private RatingBar rb_paySpe;
	private RatingBar rb_serviceCoo;
	
	private CircularImageView user_head;
	private TextView user_name;
	private TextView maintainerContent;
	private RatingBar rb_serviceTec;
	private RatingBar rb_serviceEff;
	private RatingBar rb_serviceAtt;
	private TextView memberTime;
	
	
	/**
	 * Static, so it outlives this screen; getComment overwrites it on each fetch.
	 */
	public static Comment comment;//顾客评论对象
	/**
	 * Needed both for the fetch and for the prompt to comment; when it is null, neither happens.
	 */
	public static String orderId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		setContentView(R.layout.activity_comment_details);
		context=this;
		back=(ImageView)findViewById(R.id.back);
		ll_member=(LinearLayout)findViewById(R.id.ll_member);
		ll_maintainer=(LinearLayout)findViewById(R.id.ll_maintainer);
		
		memberContent=(TextView)findViewById(R.id.memberContent);
		maintainerContent=(TextView)findViewById(R.id.maintainerContent);
		user_name=(TextView)findViewById(R.id.user_name);
		maintainer_name=(TextView)findViewById(R.id.maintainer_name);
		maintainerTime=(TextView)findViewById(R.id.maintainerTime);
		memberTime=(TextView)findViewById(R.id.memberTime);
		maintainer_head=(CircularImageView)findViewById(R.id.maintainer_head);
		user_head=(CircularImageView)findViewById(R.id.user_head);
		rb_serviceTec=(RatingBar)findViewById(R.id.rb_serviceTec);
		rb_serviceAtt=(RatingBar)findViewById(R.id.rb_serviceAtt);
		rb_serviceEff=(RatingBar)findViewById(R.id.rb_serviceEff);
		rb_paySpe=(RatingBar)findViewById(R.id.rb_paySpe);
		rb_serviceCoo=(RatingBar)findViewById(R.id.rb_serviceCoo);

		init();
	}
	private void init(){
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
			
		});
		initView();
	}
	private void initView(){
		if(comment!=null){
			// Status 1 fills the maintainer block with the member's written content and time, plus
			// the paySpe and serviceCoo ratings, the same two ratings that CommentActivity
			// submits.
			if(comment.getMaintainerEvaluationStatus()==1){
				ll_maintainer.setVisibility(View.VISIBLE);
				maintainer_name.setText(comment.getMaintainerNickName());
				memberContent.setText(comment.getMemberContent());
				memberTime.setText(comment.getMemberTime());
				rb_paySpe.setRating(comment.getPaySpe());
				rb_serviceCoo.setRating(comment.getServiceCoo());
				
				MainActivity.imageLoader.displayImage(HttpTool.ImagePath+comment.getMaintainerLogoImg(), maintainer_head, MainActivity.options_user);
			}else{
				// Without an orderId there is no prompt; with one, the dialog offers to open
				// CommentActivity.
				if(orderId!=null){
					goComment();
				}
				
			}
			// This block is handled independently of the one above, so both, one or neither may
			// show; it carries the maintainer's text and time and the three service ratings.
			if(comment.getMemberEvaluationStatus()==1){
				ll_member.setVisibility(View.VISIBLE);
				user_name.setText(comment.getMemberNickName());
				maintainerContent.setText(comment.getMaintainerContent());
				maintainerTime.setText(comment.getMaintainerTime());
				rb_serviceTec.setRating(comment.getServiceTec());
				rb_serviceEff.setRating(comment.getServiceEff());
				rb_serviceAtt.setRating(comment.getServiceAtt());
				MainActivity.imageLoader.displayImage(HttpTool.ImagePath+comment.getMemberLogoImg(), user_head, MainActivity.options_user);
			}
		}else{
			// With no comment the screen starts empty and waits for request 0; its reply comes
			// back through getComment into this method.
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/evaluation/infoForOrder",0);
		}
		
	}
	
	protected void getComment(JSONObject object) {
		Comment comment=Comment.getComment(object);
		// Assigns the static field through the instance, so the fetched comment stays in place for
		// the next time this screen opens.
		this.comment=comment;
		// Rerunning initView with a non-null comment takes the display branch; if the maintainer
		// side is still unset, the prompt appears again.
		initView();
	}
	private void goComment(){
		OkDialog okDialog=new OkDialog(context, "你还未评论该订单，是否前去评论？");
		okDialog.setListener(new OkDialog.Listener() {
			
			@Override
			public void okClick() {
				// Only the intent is started here; CommentActivity reads its own static order,
				// which this method does not set.
				Intent intent=new Intent(CommentDetailsActivity.this,CommentActivity.class);
				startActivity(intent);
			}

			@Override
			public void closeClick() {
				// Declining the prompt leaves this screen too.
				goBack();
			}
		}, "返回", "立即评论");
		okDialog.show();
	}
	
	private HttpAsyncTask.Listener listener=new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int code) {

		}

		@Override
		public void onPostExecute(String string, int code) {
			JSONObject data;
			JSONObject json;
			switch (code) {
			case 0:
				try {
					json = new JSONObject(string);
					// A non-zero status shows the server message and leaves the current views as
					// they are.
					if (json.getInt("status") == 0) {
						data = json.getJSONObject("data");
						getComment(data);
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
				parameter.add("orderId", orderId);
				break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int code) {
			boolean isPost = true;
			switch (code) {
			case 0:
				isPost = false;
				break;

			}
			return isPost;
		}

		@Override
		public void fail(int code) {
		}

	};
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// On return from a successful submission this refetches so the newly saved side shows.
		// type is cleared so that later starts, such as coming back from the background, do not
		// refetch again.
		if(orderId!=null){
			if(type==1){
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/evaluation/infoForOrder",0);
				type=0;
			}
		}
	}
}
