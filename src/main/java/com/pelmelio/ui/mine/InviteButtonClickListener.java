/*
 * One click-handler type for two InviteActivity actions, chosen by the action code: 0 calls
 * onCopyLinkClick with the activity and clicked view, and any other value calls onShareClick.
 */
package com.pelmelio.ui.mine;

import android.view.View;

public final class InviteButtonClickListener implements View.OnClickListener {
  public final int action;
  public final InviteActivity activity;

  @Override
  public final void onClick(View view) {
    switch(action) {
      case 0:
        InviteActivity.onCopyLinkClick(activity, view);
        break;
      // Any code other than 0, such as 1 or 7, lands here.
      default:
        InviteActivity.onShareClick(activity, view);
        break;
    }
  }

  public InviteButtonClickListener(InviteActivity inviteActivity, int action) {
    this.action = action;
    activity = inviteActivity;
  }
}
