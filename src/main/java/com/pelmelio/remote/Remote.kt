package com.pelmelio.remote

import com.github.kr328.clash.core.Clash

object Remote {
    val broadcasts = Broadcasts()

    class Broadcasts {
        /**
         * True while the Clash service runs.
         */
        val clashRunning: Boolean get() = Clash.running
    }
}
