/*
 * Cast target for the component; Hilt_InviteActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface InviteActivityInjector {
  void injectInviteActivity(InviteActivity inviteActivity);
}
