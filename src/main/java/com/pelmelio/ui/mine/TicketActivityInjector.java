/*
 * Cast target for the component; Hilt_TicketActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface TicketActivityInjector {
  void injectTicketActivity(TicketActivity ticketActivity);
}
