/*
 * Shows a proxy group's nodes. initView asks the presenter for the list named by the intent extra.
 * A tap selects the row's sourceName. onSelected then reloads the list, so the check mark moves to
 * the chosen node.
 */
package com.pelmelio.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.kr328.clash.core.model.ProxyGroup
import com.pelmelio.base.BaseActivity
import com.pelmelio.base.initTitleBar
import com.pelmelio.floatkite.R
import com.pelmelio.mvp.contract.NodeListContract
import com.pelmelio.mvp.model.ProxyModel
import com.pelmelio.mvp.presenter.NodeListPresenter

/**
 * A proxy group's nodes, the current one checked; tapping a node selects it.
 */
class NodeListActivity : BaseActivity<NodeListPresenter>(), NodeListContract.View {

    /**
     * Lazy because the intent is only set after field initializers run. A missing extra gives "".
     */
    private val mGroupName: String by lazy { intent.getStringExtra("group_name") ?: "" }

    private val mAdapter = object : BaseQuickAdapter<ProxyModel, BaseViewHolder>(R.layout.item_text) {
        override fun convert(holder: BaseViewHolder, item: ProxyModel) {
            // Delay shows as "0ms" until the model carries another value.
            holder.setText(R.id.tv_name, item.name).setText(R.id.tv_id, "${item.delay}ms")
            holder.getView<AppCompatCheckBox>(R.id.cb).apply {
                visibility = android.view.View.VISIBLE
                // Set on every bind, since recycled rows keep the previous row's checkbox state.
                isChecked = item.checked
            }
        }
    }

    override fun initLayoutId(): Int = R.layout.activity_list

    override fun createPresenter(): NodeListPresenter = NodeListPresenter(this)

    override fun initView() {
        initTitleBar(mGroupName)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mPresenter?.select(mGroupName, mAdapter.getItem(position).sourceName)
        }
        mPresenter?.proxyList(mGroupName)
    }

    override fun onProxyList(models: List<ProxyModel>, group: ProxyGroup) {
        mAdapter.setList(models)
    }

    override fun onProxyListError(msg: String) = showError(msg)

    override fun onSelected() {
        // Reloads so the list shows the new current node.
        mPresenter?.proxyList(mGroupName)
    }
}
