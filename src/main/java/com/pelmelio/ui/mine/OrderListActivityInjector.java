/*
 * Cast target for the component; Hilt_OrderListActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface OrderListActivityInjector {
  void injectOrderListActivity(OrderListActivity orderListActivity);
}
