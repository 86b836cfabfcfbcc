/*
 * Defines how the node-list screen and its presenter talk. The presenter loads a group's nodes
 * into onProxyList and selects a node, then reports onSelected.
 */
package com.pelmelio.mvp.contract

import com.github.kr328.clash.core.model.ProxyGroup
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.model.ProxyModel
import com.pelmelio.utils.withClash

/**
 * Contract between a proxy group's node list and its presenter.
 */
interface NodeListContract {
    interface View : BaseView {
        fun onProxyList(models: List<ProxyModel>, group: ProxyGroup)

        fun onProxyListError(msg: String)

        fun onSelected()
    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun proxyList(groupName: String)

        abstract fun select(groupName: String, nodeName: String)

        /**
         * Suspends, so it must run inside a coroutine, such as the presenter's own scope. It
         * returns whatever the withClash block returns.
         */
        suspend fun selectNode(groupName: String, nodeName: String) = withClash {
            selectProxy(groupName, nodeName)
        }
    }
}
