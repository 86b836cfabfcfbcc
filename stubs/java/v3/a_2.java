// Stand-in for Hilt's view-model factory hook (short name as the app calls it): no Hilt view models
// here, so the activity's own factory is used.
package v3;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

public class a_2 {
    public static ViewModelProvider.Factory a(ComponentActivity activity, ViewModelProvider.Factory factory) {
        return factory;
    }
}
