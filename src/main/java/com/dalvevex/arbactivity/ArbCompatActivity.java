package com.dalvevex.arbactivity;

import android.app.Activity;

/**
 * The Activity base of the app's screens (ArbDbBaseActivity, ArbBaseActivity).
 */
public class ArbCompatActivity extends Activity {
}
