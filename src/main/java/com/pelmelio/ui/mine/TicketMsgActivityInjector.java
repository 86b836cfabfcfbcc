/*
 * Cast target for the component; Hilt_TicketMsgActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface TicketMsgActivityInjector {
  void injectTicketMsgActivity(TicketMsgActivity ticketMsgActivity);
}
