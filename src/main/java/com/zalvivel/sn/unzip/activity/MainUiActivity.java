package com.zalvivel.sn.unzip.activity;

import android.app.Activity;

/** The app's main screen; its own features are not part of this project yet. */
public class MainUiActivity extends Activity {
}
