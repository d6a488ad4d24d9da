/*
 * Empty support-library Fragment base class, extended by BuyFragment.
 */
package com.selnezo.gcs.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
}
