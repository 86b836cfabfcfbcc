package com.pelmelio.mvp.model

import com.github.kr328.clash.core.model.Proxy

/**
 * One row of a proxy group's node list; name shows a nested group's current node.
 */
class ProxyModel {
    var sourceName: String = ""
    var name: String = ""
    var type: Proxy.Type? = null
    var checked: Boolean = false
    var delay: Int = 0
}
