package com.jalnotia.callerid.start;

import com.jalnotia.callerid.main.BaseActivity;

// filled by the settings part
public class CommonSetting extends BaseActivity {
}
