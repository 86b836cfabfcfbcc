/*
 * Builds the list of apps shown for access control. The package scan runs on the IO dispatcher and
 * the result reaches the view in the launched coroutine. Apps are kept only if they request
 * INTERNET or are the "android" package; this app is dropped, and system apps are dropped when the
 * stored setting asks. Each remaining package becomes an AppInfo. Selected packages sort first,
 * then the stored sorter orders the rest, in either direction.
 */
package com.pelmelio.mvp.presenter

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.github.kr328.clash.common.compat.foreground
import com.pelmelio.mvp.contract.AccessControlContract
import com.pelmelio.mvp.model.AppInfo
import com.pelmelio.store.UiStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccessControlPresenter(view: AccessControlContract.View) : AccessControlContract.Presenter(view) {

    /**
     * Tests the FLAG_SYSTEM bit of the application flags.
     */
    fun PackageInfo.isSystemApp() = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0

    override fun loadApps(uiStore: UiStore, selected: Set<String>) {
        // The presenter's coroutineContext is passed to launch, so its elements override those of
        // the new scope.
        CoroutineScope(Dispatchers.Main).launch(coroutineContext) {
            val list = withContext(Dispatchers.IO) {
                val skipSystemPackages = uiStore.accessControlSystemApp
                val reverse = uiStore.accessControlReverse
                val sorter = uiStore.accessControlSort
                // Booleans sort descending, so selected packages (true) come before unselected
                // ones. The reverse setting flips only the secondary sorter. For example, with
                // selected {b}, b stays first even when reversed.
                val comparator = compareByDescending<AppInfo> { selected.contains(it.packageName) }.let {
                    if (reverse) {
                        it.thenDescending(sorter)
                    } else {
                        it.then(sorter)
                    }
                }
                // getInstalledPackages 方法的参数为 PackageManager.GET_PERMISSIONS，表示在返回的信息中携带申请过的权限信息。
                // 返回的信息会存在 PackageInfo 的 requestedPermissions 成员中。
                val packageManager = mContext!!.packageManager
                packageManager
                        .getInstalledPackages(PackageManager.GET_PERMISSIONS)
                        .asSequence()
                        // 这里要排除自身
                        .filter { it.packageName != mContext!!.packageName }
                        // 这里的关键逻辑是，如果没有网络权限，并且不是特殊系统应用"Android"，那么显然没有存在价值
                        // 只需要android.permission.INTERNET字段
                        .filter { it.packageName == "android" || (it.requestedPermissions?.contains("android.permission.INTERNET") == true) }
                        // 按设置把所有系统应用筛选掉
                        .filter { !skipSystemPackages || !it.isSystemApp() }
                        .map {
                            AppInfo(
                                    it.packageName,
                                    it.applicationInfo.loadLabel(packageManager).toString(),
                                    it.applicationInfo.loadIcon(packageManager).foreground(),
                                    // 安装时间
                                    it.firstInstallTime,
                                    // 最后更新时间
                                    it.lastUpdateTime)
                        }
                        .sortedWith(comparator)
                        .toList()
            }
            // If the view is gone, mView is null and the list is discarded.
            mView?.onLoadApps(list)
        }
    }
}
