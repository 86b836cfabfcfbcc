// Stand-in for Hilt's activity component manager (short name as the app calls it): the component is
// the Application's.
package dagger.hilt.android.internal.managers;

import android.app.Activity;

public class a_2 implements x3.b_2 {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object generatedComponent() {
        return ((x3.b_2) activity.getApplication()).generatedComponent();
    }
}
