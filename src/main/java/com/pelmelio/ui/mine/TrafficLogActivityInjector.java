/*
 * Cast target for the component; Hilt_TrafficLogActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface TrafficLogActivityInjector {
  void injectTrafficLogActivity(TrafficLogActivity trafficLogActivity);
}
