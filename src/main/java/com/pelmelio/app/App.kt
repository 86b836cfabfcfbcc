package com.pelmelio.app

import android.app.Application
import com.tencent.mmkv.MMKV
import dagger.hilt.internal.GeneratedComponentManager
import update.UpdateAppUtils

/**
 * The application: sets up the MMKV store, holds the app context for toasts and strings, and hands
 * out the Hilt component that injects the Hilt_ screens.
 */
class App : Application(), GeneratedComponentManager<Any> {

    companion object {
        lateinit var instance: App
            private set
    }

    private val component = AppComponent()

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        UpdateAppUtils.init(this)
    }

    override fun generatedComponent(): Any = component
}
