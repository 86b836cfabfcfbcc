// Stand-in for a Crisp chat SDK view's touch handler (short name as the app calls it); the chat
// service is not rebuilt, so the touch is left to the view.
package im.crisp.client.internal.n;

import android.view.MotionEvent;
import android.view.View;

public class a_2 {
    public static boolean b(a_2 target, View view, MotionEvent event) {
        return false;
    }
}
