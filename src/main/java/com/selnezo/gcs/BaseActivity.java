package com.selnezo.gcs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's screens. onCreate sets no content, so subclasses can still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The layouts' <fragment> tags are native Fragments (CycleViewPager); returning null hands them
	 * to the Activity's own FragmentManager instead of the support library, which expects its own.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Only the fragment tag is let through. Every other tag goes to the support library as
		// usual.
		if ("fragment".equals(name)) {
			return null;
		}
		return super.onCreateView(name, context, attrs);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 返回：关闭当前界面
	 */
	public void goBack() {
		finish();
	}

	/**
	 * Adds the fragment (and to the back stack if addToBackStack), then commits.
	 */
	public void addFragment(FragmentTransaction t, int containerId, Fragment f, boolean addToBackStack) {
		// This commits, so the caller must not use t again afterwards.
		t.add(containerId, f);
		if (addToBackStack) {
			// The entry has no name, so back pops it only in order.
			t.addToBackStack(null);
		}
		t.commit();
	}

	/**
	 * Shows an added fragment (and to the back stack if addToBackStack), then commits.
	 */
	public void showFragment(FragmentTransaction t, int containerId, Fragment f, boolean addToBackStack) {
		// f must already have been added, because show does not add it.
		t.show(f);
		if (addToBackStack) {
			t.addToBackStack(null);
		}
		t.commit();
	}

	/**
	 * Hides f if it exists; does not commit, the caller goes on with the same transaction.
	 */
	public void hideFragment(FragmentTransaction t, Fragment f) {
		// A null fragment, such as one not yet created, is skipped.
		if (f != null) {
			t.hide(f);
		}
	}
}
