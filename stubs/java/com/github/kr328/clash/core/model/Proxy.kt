// Stand-in for Clash for Android's proxy model: the fields the app reads.
package com.github.kr328.clash.core.model

data class Proxy(val name: String, val type: Type, val delay: Int = 0) {
    enum class Type { Shadowsocks, Vmess, Selector, Fallback, URLTest }
}

data class ProxyGroup(val name: String, val type: Proxy.Type, val now: String, val proxies: List<Proxy>)

data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule }
}
