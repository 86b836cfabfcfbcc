/*
 * Lets the user file a support ticket with a subject, a message and an optional image picked from
 * the device. A picked image is previewed at once, and its raw bytes go to TicketPresenter.upload;
 * onUpload keeps the returned URL in mImageUrl and reveals the image view. Submitting reads both
 * text fields, stops on blank ones, and passes subject, message and mImageUrl to
 * TicketPresenter.save. onSave confirms with a toast and closes the screen, and presenter failures
 * arrive in onTicketError.
 */
package com.pelmelio.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.AppCompatEditText
import com.pelmelio.app.toastError
import com.pelmelio.app.toastSuccess
import com.pelmelio.base.BaseActivity
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R
import com.pelmelio.mvp.contract.TicketContract
import com.pelmelio.mvp.presenter.TicketPresenter
import com.pelmelio.mvp.request.TicketSaveRequest
import com.pelmelio.net.ApiException
import com.pelmelio.view.MyImageView

/**
 * Adds a ticket: subject, message and an optional uploaded image.
 */
class TicketAddActivity : BaseActivity<TicketPresenter>(), TicketContract.View {

    /**
     * Null until an upload succeeds, so a ticket submitted without a picked image, or before its
     * upload returns, carries a null image URL; each later upload replaces it.
     */
    private var mImageUrl: String? = null

    override fun initLayoutId(): Int = R.layout.activity_ticket_add

    override fun createPresenter(): TicketPresenter = TicketPresenter(this)

    override fun initView() {
        initTitleBar("提交工单")
        // Both buttons use the same listener type, told apart only by the second argument.
        findViewById<View>(R.id.tv_upload).setOnClickListener(TicketAddClickListener(this, 0))
        findViewById<View>(R.id.tv_submit).setOnClickListener(TicketAddClickListener(this, 1))
    }

    /**
     * The picked image is uploaded, then shown once the server has kept it.
     */
    override fun initActivityResultCallback() = ActivityResultCallback<ActivityResult> { result ->
        val uri = result.data?.data
        // A cancelled pick, or a result without a URI, ends here and leaves the preview and
        // mImageUrl as they were.
        if (result.resultCode != Activity.RESULT_OK || uri == null) return@ActivityResultCallback
        // use closes the stream after reading; if the resolver gives no stream, nothing is
        // previewed or uploaded.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@ActivityResultCallback
        // decodeByteArray returns null for bytes it cannot decode, which leaves the view empty,
        // but the same bytes are still uploaded on the next line.
        findViewById<MyImageView>(R.id.iv_image).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        mPresenter?.upload(bytes)
    }

    /**
     * The view is revealed only here, after the server has returned a URL.
     */
    override fun onUpload(url: String) {
        mImageUrl = url
        findViewById<MyImageView>(R.id.iv_image).visibility = View.VISIBLE
    }

    override fun onSave() {
        "提交成功".toastSuccess()
        finish()
    }

    /**
     * A response without a server message shows an empty error text.
     */
    override fun onTicketError(e: ApiException.RespException) = showError(e.serverMessage ?: "")

    companion object {
        @JvmStatic
        fun onUploadClick(activity: TicketAddActivity, view: View) {
            // The chooser offers only image MIME types.
            activity.startActivityCallback(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        }

        @JvmStatic
        fun onSubmitClick(activity: TicketAddActivity, view: View) {
            val subject = activity.findViewById<AppCompatEditText>(R.id.et_subject).text.toString()
            val message = activity.findViewById<AppCompatEditText>(R.id.et_message).text.toString()
            // Whitespace-only text counts as blank; the image stays optional.
            if (subject.isBlank() || message.isBlank()) {
                "请填写主题和问题描述".toastError()
                return
            }
            // Nothing is sent when the presenter is null.
            activity.mPresenter?.save(TicketSaveRequest(subject, message, activity.mImageUrl))
        }
    }
}
