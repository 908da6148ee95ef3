package com.zg163.project.xqhuiguan.base;

import android.app.Activity;

/** The common base of the app's screens. */
public class BaseActivity extends Activity {
}
