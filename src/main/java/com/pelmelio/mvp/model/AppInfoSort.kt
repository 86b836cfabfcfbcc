/*
 * Ascending comparators over AppInfo; each constant delegates Comparator to a lambda comparing one
 * field.
 */
package com.pelmelio.mvp.model

import java.util.Comparator

enum class AppInfoSort(delegate: Comparator<AppInfo>) : Comparator<AppInfo> by delegate {
    /**
     * Plain String ordering, so it is case-sensitive.
     */
    Label(delegate = { o1, o2 -> compareValues(o1.label, o2.label) }),
    PackageName(delegate = { o1, o2 -> compareValues(o1.packageName, o2.packageName) }),
    InstallTime(delegate = { o1, o2 -> compareValues(o1.installTime, o2.installTime) }),
    UpdateTime(delegate = { o1, o2 -> compareValues(o1.updateDate, o2.updateDate) });
}
