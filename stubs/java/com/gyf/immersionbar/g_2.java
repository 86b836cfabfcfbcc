// Stand-in for ImmersionBar's status-bar view helper: the status bar's height is the device's.
package com.gyf.immersionbar;

import android.app.Activity;
import android.view.View;

public class g_2 {
    public static void B(Activity activity, View view) {}
}
