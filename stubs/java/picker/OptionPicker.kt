// Small replacement for AndroidPicker's OptionPicker: a single-choice list dialog; picking an item
// reports it and closes the dialog.
package picker

import android.app.Activity
import android.app.AlertDialog

class OptionPicker(private val activity: Activity) {
    private var title: String? = null
    private var data: List<Any> = listOf()
    private var position = 0
    private var listener: ((Int, Any) -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setData(data: List<Any>) {
        this.data = data
    }

    fun setDefaultPosition(position: Int) {
        this.position = position
    }

    fun setOnOptionPickedListener(listener: (position: Int, item: Any) -> Unit) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(data.map { it.toString() }.toTypedArray(), position) { dialog, which ->
                listener?.invoke(which, data[which])
                dialog.dismiss()
            }
            .show()
    }
}
