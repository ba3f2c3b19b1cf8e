package com.prime31;

import android.app.Activity;

/**
 * Stand-in for the Prime31 plugins' Unity activity.
 */
public class UnityPlayerNativeActivity extends Activity {
}
