/*
 * Shows the invite link passed in the intent and wires four buttons. Copy puts the link on the
 * clipboard and share opens a text chooser. Save draws the invite card into a PNG file. Rule shows
 * the rule text in a dialog. The handlers live in the companion and take the activity as an
 * argument.
 */
package com.pelmelio.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import androidx.core.view.drawToBitmap
import com.pelmelio.app.toastError
import com.pelmelio.app.toastSuccess
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R
import com.pelmelio.view.MyTextView
import com.pelmelio.view.TipsDialog
import java.io.File

/**
 * The invite screen: the invite link on a card, to copy, share or save as an image.
 */
class InviteActivity : Hilt_InviteActivity<BasePresenter<*>>() {

    /**
     * Both extras are read lazily, after the intent is set. A missing extra gives "".
     */
    private val mInviteUrl: String by lazy { intent.getStringExtra("invite_url") ?: "" }
    private val mInviteRule: String by lazy { intent.getStringExtra("invite_rule") ?: "" }

    override fun initLayoutId(): Int = R.layout.activity_invite

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initView() {
        initTitleBar("邀请好友")
        findViewById<MyTextView>(R.id.tv_invite_url).text = mInviteUrl
        // Each button gets its own listener object built from the activity and an index.
        findViewById<View>(R.id.tv_copy_link).setOnClickListener(InviteButtonClickListener(this, 0))
        findViewById<View>(R.id.tv_share).setOnClickListener(InviteButtonClickListener(this, 1))
        findViewById<View>(R.id.tv_save_image).setOnClickListener(InviteSecondaryClickListener(this, 0))
        findViewById<View>(R.id.tv_invite_rule).setOnClickListener(InviteSecondaryClickListener(this, 1))
    }

    companion object {
        @JvmStatic
        fun onCopyLinkClick(activity: InviteActivity, view: View) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A missing extra copies an empty link and still shows the success toast.
            clipboard.setPrimaryClip(ClipData.newPlainText("invite_url", activity.mInviteUrl))
            "复制成功".toastSuccess()
        }

        @JvmStatic
        fun onShareClick(activity: InviteActivity, view: View) {
            // createChooser makes the share sheet appear every time, even when one app is set as
            // the default.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.mInviteUrl)
            activity.startActivity(Intent.createChooser(send, "分享"))
        }

        /**
         * Draws the invite card and saves it as a PNG in the app's pictures folder.
         */
        @JvmStatic
        fun onSaveImageClick(activity: InviteActivity, view: View) {
            try {
                // drawToBitmap throws when the card has not been laid out. That exception, like
                // any other here, ends in the failure toast.
                val bitmap = activity.findViewById<View>(R.id.ll_invite_card).drawToBitmap()
                // The millisecond timestamp gives each save its own file name.
                val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "invite_${System.currentTimeMillis()}.png")
                // PNG is lossless, so the quality value of 100 has no effect. use closes the
                // stream even when compress fails.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                "已保存到 ${file.path}".toastSuccess()
            } catch (e: Exception) {
                "保存失败".toastError()
            }
        }

        @JvmStatic
        fun onInviteRuleClick(activity: InviteActivity, view: View) {
            // The dialog shows the rule text from the intent, with the negative button hidden.
            TipsDialog(activity).show {
                title("邀请规则")
                content(activity.mInviteRule)
                hideNegative()
            }
        }
    }
}
