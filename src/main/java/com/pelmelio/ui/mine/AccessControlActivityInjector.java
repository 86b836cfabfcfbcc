/*
 * Cast target for the component; Hilt_AccessControlActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface AccessControlActivityInjector {
  void injectAccessControlActivity(AccessControlActivity accessControlActivity);
}
