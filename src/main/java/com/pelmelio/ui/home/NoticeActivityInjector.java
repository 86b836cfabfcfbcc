package com.pelmelio.ui.home;

/**
 * Hilt_NoticeActivity casts its generated component to this type to inject the activity.
 */
public interface NoticeActivityInjector {
  void injectNoticeActivity(NoticeActivity noticeActivity);
}
