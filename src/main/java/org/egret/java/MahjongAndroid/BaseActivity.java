/*
 * A plain Activity subclass with no added behaviour, extended by MainActivity.
 */
package org.egret.java.MahjongAndroid;

import android.app.Activity;

public class BaseActivity extends Activity {
}
