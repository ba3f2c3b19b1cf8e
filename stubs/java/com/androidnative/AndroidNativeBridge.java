package com.androidnative;

import android.app.Activity;

/**
 * Stand-in for the Android Native plugin's Unity activity.
 */
public class AndroidNativeBridge extends Activity {
}
