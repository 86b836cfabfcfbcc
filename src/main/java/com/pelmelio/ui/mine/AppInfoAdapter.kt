/*
 * Binds each AppInfo to a row showing its label, package name and icon, and ticks the row's
 * checkbox when the package name is in a selected set supplied from outside through setSelected.
 */
package com.pelmelio.ui.mine

import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelmelio.floatkite.R
import com.pelmelio.mvp.model.AppInfo
import com.pelmelio.view.MyImageView

class AppInfoAdapter : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_app_info) {
    /**
     * Package names of the ticked apps; it starts empty, so no row is checked until a set is
     * supplied.
     */
    private var selected = setOf<String>()

    override fun convert(holder: BaseViewHolder, item: AppInfo) {
        holder.setText(R.id.tv_name, item.label).setText(R.id.tv_id, item.packageName)
        holder.getView<MyImageView>(R.id.iv_icon).setImageDrawable(item.icon)
        holder.getView<AppCompatCheckBox>(R.id.cb).isChecked = selected.contains(item.packageName)
    }

    /**
     * Only swaps the set; rows already on screen keep their old checkbox state until convert binds
     * them again.
     */
    fun setSelected(selected: Set<String>) {
        this.selected = selected
    }
}
