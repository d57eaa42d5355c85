package com.chaoxing.core;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the framework's base activity: a plain FragmentActivity.
 */
public class DefaultActivity extends FragmentActivity {
}
