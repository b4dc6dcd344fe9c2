package com.jalnotia.callerid.start;

import com.jalnotia.callerid.main.BaseActivity;

/**
 * The settings screen (also called CallerActivity in older files). Filled by the settings part;
 * here only so the missed-call card's settings row has its target.
 */
public class CommonSetting extends BaseActivity {
}
