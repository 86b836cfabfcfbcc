/*
 * Shows the access-control popup menu. Before it opens, the current sort item is checked and both
 * filter toggles are set from UiStore. A tap writes the choice back to UiStore. It then passes the
 * item's resource entry name to onItem, so the caller reads the updated settings.
 */
package com.pelmelio.ui.mine

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.pelmelio.floatkite.R
import com.pelmelio.mvp.model.AppInfoSort
import com.pelmelio.store.UiStore

/**
 * The access-control list's menu, anchored on the title bar. Sort and filter items update the
 * UiStore first; every item is then reported by its id name ("select_all", "name", ...).
 */
class AccessControlMenu(
    private val context: Context,
    private val anchor: View,
    private val uiStore: UiStore,
    private val onItem: (String) -> Unit
) {
    fun show() {
        val popup = PopupMenu(context, anchor)
        popup.inflate(R.menu.access_control)
        val menu = popup.menu
        // The when must cover every AppInfoSort constant, because its value picks the item.
        menu.findItem(when (uiStore.accessControlSort) {
            AppInfoSort.Label -> R.id.name
            AppInfoSort.PackageName -> R.id.package_name
            AppInfoSort.InstallTime -> R.id.install_time
            AppInfoSort.UpdateTime -> R.id.update_time
        }).isChecked = true
        // Checked means system apps are shown, the inverse of the stored value.
        menu.findItem(R.id.system_apps).isChecked = !uiStore.accessControlSystemApp
        menu.findItem(R.id.reverse).isChecked = uiStore.accessControlReverse
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.name -> uiStore.accessControlSort = AppInfoSort.Label
                R.id.package_name -> uiStore.accessControlSort = AppInfoSort.PackageName
                R.id.install_time -> uiStore.accessControlSort = AppInfoSort.InstallTime
                R.id.update_time -> uiStore.accessControlSort = AppInfoSort.UpdateTime
                R.id.system_apps -> uiStore.accessControlSystemApp = !uiStore.accessControlSystemApp
                R.id.reverse -> uiStore.accessControlReverse = !uiStore.accessControlReverse
            }
            // Items outside the when, such as select_all, change no setting and are only reported.
            onItem(context.resources.getResourceEntryName(item.itemId))
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }
}
