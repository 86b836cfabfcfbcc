// Stand-in for ImmersionBar (status-bar styling) under the short names the app calls; styling the
// system bars is the device's, so every call only returns the builder.
package com.gyf.immersionbar;

import android.app.Activity;
import android.view.View;

public class ImmersionBar {
    public static ImmersionBar with(Activity activity, boolean isOnly) {
        return new ImmersionBar();
    }

    public ImmersionBar H() { return this; }

    public ImmersionBar t() { return this; }

    public ImmersionBar u() { return this; }

    public ImmersionBar I(View view) { return this; }

    public ImmersionBar s() { return this; }

    public ImmersionBar m() { return this; }
}
