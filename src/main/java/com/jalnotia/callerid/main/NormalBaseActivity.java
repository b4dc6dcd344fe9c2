package com.jalnotia.callerid.main;

import android.app.Activity;

/**
 * Base of the app's plain screens (guide and tips).
 */
public class NormalBaseActivity extends Activity {
}
