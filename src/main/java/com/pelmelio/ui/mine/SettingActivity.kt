/*
 * Shows the other-settings screen and turns each tap or switch change into a local store write, a
 * new screen, a browser open or a presenter request. initView fills the widgets from intent
 * extras, the service store and the control config. It then registers this activity as the shared
 * click and checked-change listener, so onClick and onCheckedChanged choose a branch by comparing
 * the event's view with findViewById results. Presenter results come back through the
 * SettingContract.View callbacks, which show a toast and put a reminder switch back when the
 * server rejects the change. The access-control mode and package list can be edited only while
 * Remote.broadcasts reports clashRunning as false.
 */
package com.pelmelio.ui.mine

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf

import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.store.ServiceStore
import com.lihang.ShadowLayout
import com.pelmelio.R
import com.pelmelio.app.ENV
import com.pelmelio.app.compareVersion
import com.pelmelio.app.getAsString
import com.pelmelio.app.openBrowserUrl
import com.pelmelio.app.toastError
import com.pelmelio.app.toastSuccess
import com.pelmelio.app.toastWarning
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.SettingContract
import com.pelmelio.mvp.presenter.SettingPresenter
import com.pelmelio.mvp.request.ChangePwdRequest
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.remote.Remote
import com.pelmelio.utils.DateUtils
import com.pelmelio.utils.GsonUtils
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView
import com.pelmelio.view.TipsDialog

import model.UiConfig
import model.UpdateConfig

import picker.OptionPicker

import update.UpdateAppUtils

class SettingActivity : BaseActivity<SettingPresenter>(), SettingContract.View,
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Reminder flags are read from the intent once, on first use; 1 means on, and any other value,
     * including a missing extra (0), means off.
     */
    private val mRemindExpire: Int by lazy { intent.getIntExtra("remind_expire", 0) }
    private val mRemindTraffic: Int by lazy { intent.getIntExtra("remind_traffic", 0) }
    /**
     * An empty value hides the group row in initView, so the sl_tg_group branch of onClick is
     * reachable only when a link was passed.
     */
    private val mTgGroup: String by lazy { intent.getStringExtra("tg_group") ?: "" }
    /**
     * Set from the control config's agreements in initView; it stays empty whenever the matching
     * agreement view is left hidden.
     */
    private var mServiceLink: String = ""
    private var mPrivacyLink: String = ""
    /**
     * A getter rather than a stored value, so each check in onClick sees the state at tap time.
     */
    private val clashRunning: Boolean
        get() = Remote.broadcasts.clashRunning
    private val mServiceStore by lazy { ServiceStore(this) }
    /**
     * Position in this list is the mode index shared by the picker and initAccessControlModeText:
     * 0 AcceptAll, 1 AcceptSelected, 2 DenySelected.
     */
    private val mAccessControlModeList by lazy {
        arrayListOf<String>("允许所有应用", "仅允许已选择的应用", "不允许已选择的应用")
    }

    override fun createPresenter(): SettingPresenter {
        return SettingPresenter(this)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        com.gyf.immersionbar.g_2.B(this, findViewById<View>(R.id.status_bar_view))
    }

    override fun initLayoutId(): Int {
        return com.pelmelio.floatkite.R.layout.activity_setting
    }

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "其他设置"
        findViewById<MyImageButton>(R.id.ib_right).visibility = View.GONE
        initAccessControlModeText()
        // Checked states are restored here, before the listeners are attached at the end of
        // initView, so setting them sends no userUpdate request.
        findViewById<SwitchCompat>(R.id.switch_expired).isChecked = mRemindExpire == 1
        findViewById<SwitchCompat>(R.id.switch_traffic).isChecked = mRemindTraffic == 1
        findViewById<LinearLayoutCompat>(R.id.ll_tg_group).visibility =
            if (mTgGroup.isEmpty()) View.GONE else View.VISIBLE
        findViewById<MyTextView>(R.id.tv_version).text = "1.3.1"
        findViewById<MyTextView>(R.id.tv_build_time).text =
            com.pelmelio.floatkite.R.string.build_time.getAsString()
        // Both agreement rows start hidden and are shown only when agreements.show is true and
        // that row's link is non-empty; a null controlData or agreements keeps both hidden.
        findViewById<MyTextView>(R.id.tv_agreement_service).visibility = View.GONE
        findViewById<MyTextView>(R.id.tv_agreement_privacy).visibility = View.GONE
        ConfigHelper.instance.controlData?.agreements?.apply {
            if (show == true) {
                if (!serviceLink.isNullOrEmpty()) {
                    mServiceLink = serviceLink!!
                    findViewById<MyTextView>(R.id.tv_agreement_service).visibility = View.VISIBLE
                }
                if (!privacyLink.isNullOrEmpty()) {
                    mPrivacyLink = privacyLink!!
                    findViewById<MyTextView>(R.id.tv_agreement_privacy).visibility = View.VISIBLE
                }
            }
        }

        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener(this)
        findViewById<LinearLayoutCompat>(R.id.ll_access_control_mode).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_access_control_packages).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_change_pwd).setOnClickListener(this)
        findViewById<LinearLayoutCompat>(R.id.ll_version).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.sl_tg_group).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_agreement_service).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_agreement_privacy).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.switch_expired).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.switch_traffic).setOnCheckedChangeListener(this)
        // Long-pressing the build time shows configuration details to admins only
        findViewById<LinearLayoutCompat>(R.id.ll_build_time).setOnLongClickListener {
            // Returning true consumes the long press even for non-admins, so the press has no
            // further effect.
            if (!UserHelper.instance.admin) return@setOnLongClickListener true
            var content = ""
            content += "Application ID：\ncom.pelmelio.floatkite\n\n"
            content += "Authorization Type：\n永久版\n\n"
            content += "API Domain：\n${ConfigHelper.instance.baseUrl}\n\n"
            // Each of the three control endpoints is marked Activated only when its URL plus
            // suffix equals ConfigHelper's current controlUrl exactly, so at most one is marked
            // unless two endpoints share the same string.
            content +=
            "API Primary${if (ConfigHelper.instance.controlUrl == "${ENV.API.CONTROL_URL}${ENV.API.CONTROL_SUFFIX}") " (Activated)" else ""}：\n${ENV.API.CONTROL_URL}${ENV.API.CONTROL_SUFFIX}\n\n" +
            "API Spare${if (ConfigHelper.instance.controlUrl == "${ENV.API.CONTROL_SPARE_URL}${ENV.API.CONTROL_SPARE_SUFFIX}") " (Activated)" else ""}：\n${ENV.API.CONTROL_SPARE_URL}${ENV.API.CONTROL_SPARE_SUFFIX}\n\n" +
            "API Last${if (ConfigHelper.instance.controlUrl == "${ENV.API.CONTROL_LAST_URL}${ENV.API.CONTROL_LAST_SUFFIX}") " (Activated)" else ""}：\n${ENV.API.CONTROL_LAST_URL}${ENV.API.CONTROL_LAST_SUFFIX}\n\n"
            content += "SUB URL：\n${ConfigHelper.instance.subUrl}\n"
            TipsDialog(this).show {
                title("Authorization Information")
                content(content)
                hidePositive()
                negative("OK")
                findViewById<MyTextView>(R.id.tv_content).gravity = Gravity.START
                findViewById<MyTextView>(R.id.tv_content).setTextIsSelectable(true)
            }
            true
        }
    }

    override fun onClick(v: View) {
        // when compares each branch with equals, which for a View is reference identity, so the
        // branch whose id resolves to the tapped view is taken.
        when (v) {
            findViewById<MyImageButton>(R.id.ib_back) -> {
                onBackPressed()
            }
            findViewById<LinearLayoutCompat>(R.id.ll_access_control_mode) -> {
                // While running, the tap only warns; neither the picker nor the store is touched.
                if (clashRunning) {
                    "请先断开连接后再设置".toastWarning()
                    return
                }

                // Exhaustive over the enum, giving the row the picker opens on.
                val index = when (mServiceStore.accessControlMode) {
                    AccessControlMode.AcceptAll -> 0
                    AccessControlMode.AcceptSelected -> 1
                    AccessControlMode.DenySelected -> 2
                }
                val optionPicker = OptionPicker(this)
                optionPicker.setTitle("切换访问控制模式")
                optionPicker.setData(mAccessControlModeList)
                optionPicker.setDefaultPosition(index)
                // The label is refreshed before the store write; any id other than 1 or 2 falls
                // back to AcceptAll.
                optionPicker.setOnOptionPickedListener { id, _ ->
                    val mode = when (id) {
                        1 -> AccessControlMode.AcceptSelected
                        2 -> AccessControlMode.DenySelected
                        else ->AccessControlMode.AcceptAll
                    }
                    initAccessControlModeText(mode)
                    mServiceStore.accessControlMode = mode
                }
                optionPicker.show()
            }
            findViewById<MyTextView>(R.id.tv_access_control_packages) -> {
                if (clashRunning) {
                    "请先断开连接后再设置".toastWarning()
                    return
                }
                // Opens package selection with an empty extras bundle.
                startActivity(
                    Intent(this, AccessControlActivity::class.java).putExtras(
                        bundleOf()
                    ))
            }
            findViewById<MyTextView>(R.id.tv_change_pwd) -> {
                ChangePwdDialog(this).show {
                    positive { dialog, old, new ->
                        when {
                            // Both passwords need at least 8 characters; for example, a
                            // 7-character old password stops here with a toast and the dialog
                            // stays open. Only when both pass is the dialog handed to the
                            // presenter, so onChangePwd can dismiss it.
                            old.length < 8 -> {
                                "旧密码位数不正确".toastError()
                            }
                            new.length < 8 -> {
                                "新密码至少8位字符".toastError()
                            }
                            else -> {
                                this@SettingActivity.mPresenter?.changePwd(
                                    ChangePwdRequest().apply { old_password = old;new_password =
                                        new }, dialog
                                )
                            }
                        }
                    }
                }
            }
            findViewById<LinearLayoutCompat>(R.id.ll_version) -> {
                // The answer arrives in onVersion or onVersionError.
                mPresenter?.version()
            }
            findViewById<ShadowLayout>(R.id.sl_tg_group) -> {
                openBrowserUrl(mTgGroup)
            }
            findViewById<MyTextView>(R.id.tv_agreement_service) -> {
                openBrowserUrl(mServiceLink)
            }
            findViewById<MyTextView>(R.id.tv_agreement_privacy) -> {
                openBrowserUrl(mPrivacyLink)
            }
            else -> {
            }
        }
    }

    /**
     * The stored mode is the default argument; the picker passes its chosen mode instead, since
     * the store is written only after this call.
     */
    private fun initAccessControlModeText(
        mode: AccessControlMode? = mServiceStore.accessControlMode,
    ) {
        findViewById<MyTextView>(R.id.tv_access_control_mode).text =
            mAccessControlModeList[when (mode) {
                AccessControlMode.AcceptAll -> 0
                AccessControlMode.AcceptSelected -> 1
                AccessControlMode.DenySelected -> 2
                else -> 0
            }]
        // The package row is hidden only for AcceptAll; any other value, null included, shows it,
        // even though null also shows label 0.
        if (mode == AccessControlMode.AcceptAll) {
            findViewById<MyTextView>(R.id.tv_access_control_packages).visibility = View.GONE
        } else {
            findViewById<MyTextView>(R.id.tv_access_control_packages).visibility = View.VISIBLE
        }
    }

    /**
     * Only the field of the toggled switch is sent. The last argument is the state before the
     * toggle: switching expiry on sends remind_expire 1 with false, so a failure can restore off.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView) {
            findViewById<SwitchCompat>(R.id.switch_expired) -> {
                mPresenter?.userUpdate(
                    UserUpdateRequest().apply { remind_expire = if (isChecked) 1 else 0 },
                    buttonView, !isChecked)
            }
            findViewById<SwitchCompat>(R.id.switch_traffic) -> {
                mPresenter?.userUpdate(
                    UserUpdateRequest().apply { remind_traffic = if (isChecked) 1 else 0 },
                    buttonView, !isChecked)
            }
            else -> {

            }
        }
    }

    /**
     * isChecked is the pre-toggle state supplied by onCheckedChanged; on success nothing changes,
     * because the switch already shows the new state.
     */
    override fun onUserUpdate(success: Boolean, cb: CompoundButton?, isChecked: Boolean) {
        if (success) {

        } else {
            "操作失败，请重试".toastError()
            // Put back without the listener, so the revert sends no request of its own.
            cb?.setOnCheckedChangeListener(null)
            cb?.isChecked = isChecked
            cb?.setOnCheckedChangeListener(this)
        }
    }

    override fun onUserUpdateError(
        e: ApiException.RespException,
        cb: CompoundButton?,
        isChecked: Boolean,
    ) {
        // The error message is parsed as an ApiResponse JSON body; when parsing throws, the raw
        // message is used instead.
        val response = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }

        // Priority order: last email error, then last password error, then the server message,
        // then the exception message.
        val msg = if (response != null) {
            (response.errors?.email?.last()
                ?: (response.errors?.password?.last())
                ?: response.message)
                ?: e.message
        } else {
            e.message
        }

        msg.toastError()
        // Put back without the listener, so the revert sends no request of its own.
        cb?.setOnCheckedChangeListener(null)
        cb?.isChecked = isChecked
        cb?.setOnCheckedChangeListener(this)
    }

    /**
     * On failure the dialog stays open, so the entered passwords can be resubmitted.
     */
    override fun onChangePwd(success: Boolean, dialog: ChangePwdDialog) {
        if (success) {
            "修改成功".toastSuccess()
            dialog.dismiss()
        } else {
            "修改失败，请重试".toastError()
        }
    }

    override fun onChangePwdError(e: ApiException.RespException) {
        val response = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }

        // Falls from the last old_password error to the last new_password error to the server
        // message; the null check on the toast line covers a null result from either path.
        val msg = if (response != null) {
            (response.errors?.old_password?.last()
                ?: (response.errors?.new_password?.last()))
                ?: response.message
        } else {
            e.message
        }

        (msg ?: e.message).toastError()
    }

    override fun onVersion(bean: VersionBean) {
        // An update is offered only when compareVersion returns true for the server's
        // android_version; otherwise a success toast reports the app as current.
        if(bean.android_version.compareVersion()){
            // With versionUpdateJump true a dialog offers the jump using versionUpdateAction;
            // otherwise UpdateAppUtils downloads the apk inside the app.
            if(ConfigHelper.instance.controlData?.versionUpdateJump == true){
                TipsDialog(this).show {
                    title("发现新版本")
                    content("当前版本：1.3.1\n最新版本：${bean.android_version}\n是否跳转至下载页？")
                    // dismiss follows versionUpdateForce and becomes true when controlData or the
                    // flag is null; a forced update also hides the negative button.
                    positive(action = versionUpdateAction(this@SettingActivity,bean), dismiss = ConfigHelper.instance.controlData?.versionUpdateForce ?: true)
                    if(ConfigHelper.instance.controlData?.versionUpdateForce == true)
                        hideNegative()
                }
            }else{
                val uiConfig = UiConfig().apply {
                    uiType = "PLENTIFUL"
                    titleTextSize = 18f
                }
                val updateConfig = UpdateConfig().apply {
                    debug = false
                    // Here a missing force flag means false, unlike the true default given to
                    // dismiss in the jump dialog.
                    force = ConfigHelper.instance.controlData?.versionUpdateForce ?: false
                    apkSavePath = ENV.APP.UPDATE_APK_CACHE_FOLDER
                    // The file name is the current time in milliseconds, so downloads made at
                    // different milliseconds get different names.
                    apkSaveName = DateUtils.currentTimeMillis().toString()
                    showNotification = false
                    notifyImgRes = com.pelmelio.floatkite.R.mipmap.ic_launcher
                    showDownloadingToast = true
                    alwaysShowDownLoadDialog = true
                }
                // The download URL, version text and both configs go into a single builder chain
                // that ends in update().
                UpdateAppUtils.getInstance().apkUrl(bean.android_download_url)
                    .updateTitle("发现新版本")
                    .updateContent("当前版本：1.3.1\n最新版本：${bean.android_version}" )
                    .updateConfig(updateConfig)
                    .uiConfig(uiConfig)
                    .update()
            }

        } else {
            "已是最新版本".toastSuccess()
        }
    }

    /**
     * Builds its message with the same priority as onUserUpdateError, but has no switch to put
     * back.
     */
    override fun onVersionError(e: ApiException.RespException) {
        val response = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }

        val msg = if (response != null) {
            (response.errors?.email?.last()
                ?: (response.errors?.password?.last())
                ?: response.message)
                ?: e.message
        } else {
            e.message
        }

        msg.toastError()
    }
}
