package com.pelmelio.ui.mine

import android.app.Activity
import com.pelmelio.app.openBrowserUrl
import com.pelmelio.mvp.response.VersionBean

/**
 * The action of the new-version dialog: opens the download page.
 */
fun versionUpdateAction(activity: Activity, bean: VersionBean): () -> Unit = {
    activity.openBrowserUrl(bean.android_download_url)
}
