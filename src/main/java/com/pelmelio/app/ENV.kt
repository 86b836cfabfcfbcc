package com.pelmelio.app

import java.io.File

object ENV {
    object API {
        /**
         * Host of the control data; the system property floatkite.api points it elsewhere. By
         * default it is the stub server on this machine.
         */
        private val host: String get() = System.getProperty("floatkite.api") ?: "http://127.0.0.1:18080/"
        val CONTROL_URL: String? get() = host
        val CONTROL_SUFFIX: String? = "control/primary"
        val CONTROL_SPARE_URL: String? get() = host
        val CONTROL_SPARE_SUFFIX: String? = "control/spare"
        val CONTROL_LAST_URL: String? get() = host
        val CONTROL_LAST_SUFFIX: String? = "control/last"
    }

    object APP {
        val UPDATE_APK_CACHE_FOLDER: String get() = File(App.instance.cacheDir, "update").path
    }
}
