/*
 * Stand-in for the support library's ActionBarActivity (appcompat-v7), which the
 * package registry here does not serve. A plain Activity: the app calls only
 * Activity's own members, and the platform action bar stands in for the support one.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks the support class's getSupportActionBar.
 */
public class ActionBarActivity extends Activity {
}
