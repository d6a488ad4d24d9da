package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush SDK's InstrumentedActivity (an Activity base class that reports usage to
 * JPush). Here a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
