// Stand-in for Hilt's activity component manager (short name as the app calls it): the component is
// the Application's.
package dagger.hilt.android.internal.managers;

import android.app.Activity;

import dagger.hilt.internal.GeneratedComponentManager;

public class a_2 implements GeneratedComponentManager<Object> {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object generatedComponent() {
        return ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
    }
}
