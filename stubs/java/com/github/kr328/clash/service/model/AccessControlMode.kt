// Stand-in for Clash for Android's access-control modes.
package com.github.kr328.clash.service.model

enum class AccessControlMode { AcceptAll, AcceptSelected, DenySelected }
