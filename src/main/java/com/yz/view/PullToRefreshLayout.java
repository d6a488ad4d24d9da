/*
 * Wraps one scrollable child so that dragging it down past its top, or up past its end, moves it
 * along with a header or footer, and on release asks the listener to refresh or load more.
 * dispatchTouchEvent turns finger travel into pullDownY or pullUpY, and onLayout offsets all three
 * views by their sum. changeState keeps the labels and spinners in step with a six-value state.
 * The owner must end each refresh or load with refreshFinish or loadmoreFinish, which show the
 * result and then hide it a second later.
 */
package com.yz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnezo.gcs.R;

/**
 * Pull-to-refresh container. Its only XML child is the content; the head (refresh_head) is kept
 * above it and the foot (load_more) below it, out of sight until the content is pulled. Pulling
 * down at the top of the content refreshes, pulling up at its end loads more.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * INIT and the two RELEASE states allow dragging; REFRESHING, LOADING and DONE freeze the
	 * offset until hide runs.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private OnRefreshListener mListener;
	private View content, headView, footView;
	private TextView stateTv, loadStateTv;
	private View refreshingIcon, loadingIcon;
	/** 下拉距离（正）与上拉距离（负） */
	private float pullDownY, pullUpY;
	private float lastY;
	private boolean pulling;

	/**
	 * Runs one second after a finish call and zeroes both distances, so the next layout puts the
	 * content back at y 0.
	 */
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			pullDownY = 0;
			pullUpY = 0;
			changeState(INIT);
			requestLayout();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so index 0 is the XML child.
		content = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.refresh_head, this, false);
		footView = inflater.inflate(R.layout.load_more, this, false);
		addView(headView);
		addView(footView);
		stateTv = (TextView) headView.findViewById(R.id.state_tv);
		refreshingIcon = headView.findViewById(R.id.refreshing_icon);
		loadStateTv = (TextView) footView.findViewById(R.id.loadstate_tv);
		loadingIcon = footView.findViewById(R.id.loading_icon);
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: with pullDownY 80 and a 100px header, the header spans y -20 to 80 and the
		// content starts at 80. With pullUpY -60 the content is lifted 60px and the footer rises
		// into view. The l, t, r and b arguments are not used.
		int y = (int) (pullDownY + pullUpY);
		int h = content.getMeasuredHeight();
		headView.layout(0, y - headView.getMeasuredHeight(), headView.getMeasuredWidth(), y);
		content.layout(0, y, content.getMeasuredWidth(), y + h);
		footView.layout(0, y + h, footView.getMeasuredWidth(), y + h + footView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 阻力：手指移动距离的一半
			float dy = (ev.getY() - lastY) / 2;
			// lastY is updated even in the frozen states, so a drag that resumes later does not
			// jump.
			lastY = ev.getY();
			// While refreshing, loading or showing a result, moves pass to the child and the
			// offset stays as it is.
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
				break;
			}
			// A pull under way keeps its direction when the finger reverses, and clamping at 0
			// ends it. A new downward pull starts only when neither pull is active and the child
			// cannot scroll further up. The state flips to RELEASE_TO_REFRESH once the pull
			// reaches the header height.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && !canScroll(content, -1))) {
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && !canScroll(content, 1))) {
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			} else {
				break;
			}
			requestLayout();
			if (!pulling) {
				// 开始拉动：取消子控件已收到的手势
				pulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// The move is consumed, so the child does not scroll while the layout moves.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold snaps the offset to exactly the header or footer
			// height, so it stays visible while busy. A release in INIT drops the offset to 0, and
			// in the busy states it is kept. ACTION_CANCEL is treated the same as a lift.
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = headView.getMeasuredHeight();
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -footView.getMeasuredHeight();
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT) {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			// An up that ended a pull is swallowed, so the child does not take it as a click.
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** v（或其中可见的子控件）能否向 direction 方向滚动 */
	private static boolean canScroll(View v, int direction) {
		// Recurses into VISIBLE children only, so a list wrapped in a container still counts if
		// any shown descendant can scroll.
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (g.getChildAt(i).getVisibility() == VISIBLE && canScroll(g.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 结束刷新
	 * @param result 0 成功，1 失败
	 */
	public void refreshFinish(int result) {
		// Does nothing unless a refresh is in progress, so a late or repeated call has no effect.
		if (state != REFRESHING) {
			return;
		}
		changeState(DONE);
		stateTv.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		postDelayed(hide, 1000);
	}

	/**
	 * 结束加载
	 * @param result 0 成功，1 失败，2 没有更多数据
	 */
	public void loadmoreFinish(int result) {
		if (state != LOADING) {
			return;
		}
		changeState(DONE);
		// Any result other than 0 or 1 shows the no-more-data text.
		loadStateTv.setText(result == 0 ? R.string.load_succeed
				: result == 1 ? R.string.load_fail : R.string.load_null);
		postDelayed(hide, 1000);
	}

	private void changeState(int to) {
		state = to;
		// Each spinner is visible only in its own busy state.
		refreshingIcon.setVisibility(to == REFRESHING ? VISIBLE : GONE);
		loadingIcon.setVisibility(to == LOADING ? VISIBLE : GONE);
		// DONE sets no text, which leaves the result written by the finish method in place; INIT
		// resets both labels.
		switch (to) {
		case INIT:
			stateTv.setText(R.string.pull_to_refresh);
			loadStateTv.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			stateTv.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			stateTv.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTv.setText(R.string.release_to_load);
			break;
		case LOADING:
			loadStateTv.setText(R.string.loading);
			break;
		}
	}

	/**
	 * Both callbacks run on the UI thread from inside the touch event that released the pull.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
