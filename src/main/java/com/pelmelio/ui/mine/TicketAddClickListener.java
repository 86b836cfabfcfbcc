/*
 * One click-handler type for two TicketAddActivity actions, chosen by the action code: 0 calls
 * onUploadClick with the activity and clicked view, and any other value calls onSubmitClick.
 */
package com.pelmelio.ui.mine;

import android.view.View;

public final class TicketAddClickListener implements View.OnClickListener {
  public final int action;
  public final TicketAddActivity activity;

  @Override
  public final void onClick(View view) {
    switch(action) {
      case 0:
        TicketAddActivity.onUploadClick(activity, view);
        break;
      // Any code other than 0, such as 1 or 7, lands here.
      default:
        TicketAddActivity.onSubmitClick(activity, view);
        break;
    }
  }

  public TicketAddClickListener(TicketAddActivity ticketAddActivity, int action) {
    this.action = action;
    activity = ticketAddActivity;
  }
}
