// Stand-in for the app's log helper (short name as the app calls it): writes to Logcat.
package p3;

import android.util.Log;

public class d_2 {
    public static void a(String msg) {
        Log.d("FloatKite", msg);
    }
}
