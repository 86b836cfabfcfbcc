/*
 * Touch handler that dispatches on its action code and returns the chosen handler's boolean as the
 * onTouch result.
 */
package com.pelmelio.ui.mine;

import android.view.MotionEvent;
import android.view.View;

import im.crisp.client.internal.n.a_2;

public final class TicketMsgTouchListener implements View.OnTouchListener {
  public final int action;
  public final Object target;

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    switch(action) {
      case 0:
        return TicketMsgActivity.onContentTouch((TicketMsgActivity) target, view, motionEvent);
      case 1:
        return TicketMsgActivity.onInputTouch((TicketMsgActivity) target, view, motionEvent);
      default:
        // Any code other than 0 or 1, such as 2, takes this branch.
        return a_2.b((a_2) target, view, motionEvent);
    }
  }

  /**
   * target must suit action: a TicketMsgActivity for 0 or 1, and an a_2 for any other, or the cast
   * in onTouch fails.
   */
  public TicketMsgTouchListener(Object touchTarget, int action) {
    this.action = action;
    target = touchTarget;
  }
}
