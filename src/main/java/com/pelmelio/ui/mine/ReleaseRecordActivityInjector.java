/*
 * Cast target for the component; Hilt_ReleaseRecordActivity.inject() passes the activity here.
 */
package com.pelmelio.ui.mine;

public interface ReleaseRecordActivityInjector {
  void injectReleaseRecordActivity(ReleaseRecordActivity releaseRecordActivity);
}
