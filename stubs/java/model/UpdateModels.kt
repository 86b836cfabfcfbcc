// Settings of the UpdateAppUtils replacement (see update/UpdateAppUtils.kt).
package model

class UiConfig {
    var uiType: String = "SIMPLE"
    var titleTextSize: Float? = null
}

class UpdateConfig {
    var debug: Boolean = false
    var force: Boolean = false
    var apkSavePath: String = ""
    var apkSaveName: String = ""
    var showNotification: Boolean = true
    var notifyImgRes: Int = 0
    var showDownloadingToast: Boolean = true
    var alwaysShowDownLoadDialog: Boolean = false
}
