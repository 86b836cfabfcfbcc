package com.pelmelio.app

import android.app.Activity
import java.util.Stack

/**
 * The stack of open activities; the top is the one most recently created.
 */
object AppManager {
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun getStackTopActivity(): Activity? = activityStack.lastOrNull()
}
