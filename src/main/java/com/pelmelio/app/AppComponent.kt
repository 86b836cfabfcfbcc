/*
 * Acts as the app's single injection component. One object implements every screen injector, so
 * each Hilt_ screen can cast it to its own injector type.
 */
package com.pelmelio.app

import com.pelmelio.ui.home.NoticeActivity
import com.pelmelio.ui.home.NoticeActivityInjector
import com.pelmelio.ui.mine.*

/**
 * The application's component: each Hilt_ screen casts it to its injector, which fills the
 * screen's @Inject fields.
 */
class AppComponent : AccessControlActivityInjector, InviteActivityInjector, OrderListActivityInjector,
    ReleaseRecordActivityInjector, TicketActivityInjector, TicketMsgActivityInjector,
    TrafficLogActivityInjector, NoticeActivityInjector {

    // Only the access-control screen gets a field. Each injection builds a new adapter, so two
    // screens never share one.
    override fun injectAccessControlActivity(accessControlActivity: AccessControlActivity) {
        accessControlActivity.rvAdapter = AppInfoAdapter()
    }

    // These screens have no injected fields, so their injectors do nothing.
    override fun injectInviteActivity(inviteActivity: InviteActivity) {}

    override fun injectOrderListActivity(orderListActivity: OrderListActivity) {}

    override fun injectReleaseRecordActivity(releaseRecordActivity: ReleaseRecordActivity) {}

    override fun injectTicketActivity(ticketActivity: TicketActivity) {}

    override fun injectTicketMsgActivity(ticketMsgActivity: TicketMsgActivity) {}

    override fun injectTrafficLogActivity(trafficLogActivity: TrafficLogActivity) {}

    override fun injectNoticeActivity(noticeActivity: NoticeActivity) {}
}
