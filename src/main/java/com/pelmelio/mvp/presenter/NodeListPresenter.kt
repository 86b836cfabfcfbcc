/*
 * Turns a proxy group, fetched with withClash, into ProxyModel rows for the view. The proxy named
 * by the group's now field is marked checked. Proxies that are themselves groups get their own
 * current selection in the label. Failures go to onProxyListError. Selecting a node calls
 * selectNode and then tells the view.
 */
package com.pelmelio.mvp.presenter

import com.github.kr328.clash.core.model.Proxy
import com.pelmelio.mvp.contract.NodeListContract
import com.pelmelio.mvp.model.ProxyModel
import com.pelmelio.utils.withClash
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class NodeListPresenter(view: NodeListContract.View) : NodeListContract.Presenter(view) {
    /**
     * 代理节点列表
     * groupName： 组名称
     */
    override fun proxyList(groupName: String) {
        // This catch sees only exceptions thrown while starting the coroutine, not those thrown
        // inside it.
        try {
            // A failure inside launch reaches onProxyListError through the exception handler.
            launch(CoroutineExceptionHandler { _, e -> mView?.onProxyListError(e.message ?: "未知错误") }) {
                val group = withClash {
                    fetchGroup(groupName)
                }
                val proxies = ArrayList<Proxy>()
                proxies.addAll(withClash { listProxies(group) })
                val models = ArrayList<ProxyModel>()
                for (proxy in proxies) {
                    val model = ProxyModel()
                    model.sourceName = proxy.name
                    model.type = proxy.type
                    // Only the proxy whose name equals group.now is checked.
                    model.checked = proxy.name == group.now
                    model.delay = proxy.delay
                    // Group-type proxies are looked up by name, and fetchNames runs once per such
                    // proxy. A match fetches that group and appends its current node. For example,
                    // "Auto" with now "HK1" becomes "Auto(HK1)", and with an empty now it stays
                    // "Auto".
                    if (proxy.type == Proxy.Type.URLTest || proxy.type == Proxy.Type.Fallback || proxy.type == Proxy.Type.Selector) {
                        val names = withClash {
                            fetchNames()
                        }
                        for (item in names) {
                            if (item == proxy.name) {
                                val nestedGroup = withClash {
                                    fetchProxyGroup(item)
                                }
                                model.name = "${item}${if (nestedGroup.now.isNotEmpty()) "(${nestedGroup.now})" else ""}"
                            }
                        }
                    } else {
                        model.name = proxy.name
                    }
                    models.add(model)
                }
                // The group is passed along with the rows, so the view also has its name and
                // current node.
                mView?.onProxyList(models, group)
            }
        } catch (e: Exception) {
            mView?.onProxyListError(e.message ?: "未知错误")
        }
    }

    /**
     * 选择节点
     * groupName： 组名称
     * nodeName： 节点名称
     */
    override fun select(groupName: String, nodeName: String) {
        // onSelected fires once selectNode has finished, so a reload shows the new node.
        launch {
            selectNode(groupName, nodeName)
            mView?.onSelected()
        }
    }
}
