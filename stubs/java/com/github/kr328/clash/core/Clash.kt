// Plain stand-in for the Clash engine (a native proxy core that is not rebuilt here): it holds the
// proxy groups its caller loads, answers the queries the app makes and selects a node in a group.
package com.github.kr328.clash.core

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup

object Clash {
    @Volatile
    var running = false

    private val groups = LinkedHashMap<String, ProxyGroup>()

    @Synchronized
    fun load(list: List<ProxyGroup>) {
        groups.clear()
        list.forEach { groups[it.name] = it }
    }

    fun stop() {
        running = false
    }

    @Synchronized
    fun fetchGroup(name: String): ProxyGroup = groups[name] ?: throw NoSuchElementException("no group $name")

    fun fetchProxyGroup(name: String): ProxyGroup = fetchGroup(name)

    fun listProxies(group: ProxyGroup): List<Proxy> = fetchGroup(group.name).proxies

    @Synchronized
    fun fetchNames(): List<String> = groups.keys.toList()

    /**
     * Points a selector group at one of its proxies; false when the group or the proxy is unknown.
     */
    @Synchronized
    fun selectProxy(groupName: String, proxyName: String): Boolean {
        val group = groups[groupName] ?: return false
        if (group.proxies.none { it.name == proxyName }) return false
        groups[groupName] = group.copy(now = proxyName)
        return true
    }
}
