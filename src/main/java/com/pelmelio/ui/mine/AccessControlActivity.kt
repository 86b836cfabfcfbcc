/*
 * Lets the user tick which installed apps fall under access control, reading the saved package set
 * from ServiceStore and handing a write-back block to defer. Startup runs in order: read the saved
 * set, pass it to the adapter, then ask the presenter to load apps; onLoadApps fills the list. The
 * selected set is shared by row taps, the overflow menu and the adapter, which draws each row's
 * state from it. The toolbar switches between a title bar and a search field, and the search is
 * delayed so only the latest text filters the stored app list.
 */
package com.pelmelio.ui.mine

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.store.ServiceStore
import com.gyf.immersionbar.ImmersionBar
import com.pelmelio.R
import com.pelmelio.app.setEmptyView
import com.pelmelio.mvp.contract.AccessControlContract
import com.pelmelio.mvp.model.AppInfo
import com.pelmelio.mvp.presenter.AccessControlPresenter
import com.pelmelio.store.UiStore
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

@AndroidEntryPoint
class AccessControlActivity : Hilt_AccessControlActivity<AccessControlPresenter>(), AccessControlContract.View,
    View.OnClickListener {

    /**
     * Package names currently ticked. The set object is changed in place by row taps and the menu,
     * then passed to the adapter after each change; it is replaced only once, by the stored set in
     * initView.
     */
    private var selected = mutableSetOf<String>()

    private val service by lazy { ServiceStore(this) }
    private val uiStore by lazy { UiStore(this) }
    /**
     * True while the title bar shows; false in search mode, where the back button closes search
     * instead of leaving.
     */
    private var mToolbarTitleMode = true
    /**
     * Full list from the last presenter callback; search always filters this, not the adapter's
     * data, so shortening or clearing the text starts again from every app.
     */
    private var appInfoList: List<AppInfo> = arrayListOf()
    /**
     * Holds the one search that may be pending or running; each new search cancels it first.
     */
    private var searchJob: Job? = null

    /**
     * Built lazily on the first tap of ib_right, after the layout has been set.
     */
    private val menu by lazy {
        AccessControlMenu(
            this,
            findViewById(R.id.ib_right),
            uiStore
        ) { id ->
            when (id) {
                "select_all" -> launch {
                    // Reads rvAdapter.data, the rows shown now, so after a search only the
                    // filtered apps end up selected and earlier picks outside that list are
                    // cleared.
                    val all =
                        withContext(Dispatchers.Default) { rvAdapter.data.map { it.packageName } }
                    selected.clear()
                    selected.addAll(all)
                    rvAdapter.setSelected(selected)
                    rvAdapter.notifyDataSetChanged()
                }
                "select_none" -> {
                    selected.clear()
                    rvAdapter.setSelected(selected)
                    rvAdapter.notifyDataSetChanged()
                }
                "select_invert" -> launch {
                    // Example: shown {a, b, c} and selected {b, x} gives {a, c}; x is dropped
                    // because it is not shown.
                    val all =
                        withContext(Dispatchers.Default) {
                            rvAdapter.data.map { it.packageName }.toSet() - selected
                        }
                    selected.clear()
                    selected.addAll(all)
                    rvAdapter.setSelected(selected)
                    rvAdapter.notifyDataSetChanged()
                }
                "package_name",
                "system_apps",
                "update_time",
                "name",
                "reverse",
                "install_time" -> loadApps(selected)
            }
        }
    }

    @Inject
    lateinit var rvAdapter: AppInfoAdapter

    /**
     * Gives the adapter the selection before asking the presenter to reload with uiStore, so rows
     * come in already marked; the menu's sort keys reload through here too.
     */
    private fun loadApps(selected: Set<String>) {
        rvAdapter.setSelected(selected)
        mPresenter?.loadApps(uiStore, selected)
    }

    private suspend fun search() {
        val text = findViewById<AppCompatEditText>(R.id.et_search).text.toString()
        // Empty text shows all apps unfiltered. Matching is a case-sensitive substring test on
        // label or package name: "map" matches package "com.x.maps" but not label "Maps".
        val list =  if (text.isEmpty()) {
            appInfoList
        } else {
            withContext(Dispatchers.Default) {
                appInfoList.filter {
                    it.label.contains(text) || it.packageName.contains(text)
                }
            }
        }
        rvAdapter.setList(list)
        if (list.isEmpty()) {
            // An empty result swaps the list's empty view for a no-results message.
            rvAdapter.setEmptyView("无结果")
        }
    }

    private fun toolbarSearchMode() {
        mToolbarTitleMode = false
        findViewById<MyImageButton>(R.id.ib_back).setImageResource(com.pelmelio.floatkite.R.drawable.ic_close)
        findViewById<MyTextView>(R.id.tv_title).visibility = View.INVISIBLE
        findViewById<MyImageButton>(R.id.ib_search).visibility = View.GONE
        findViewById<MyImageButton>(R.id.ib_right).visibility = View.GONE
        val et = findViewById<AppCompatEditText>(R.id.et_search)
        et.visibility = View.VISIBLE
        // post runs focusing and the keyboard request later on the UI thread, after the field has
        // been made visible.
        et.post(::showSoftInput)
    }

    private fun toolbarTitleMode() {
        mToolbarTitleMode = true
        findViewById<MyImageButton>(R.id.ib_back).setImageResource(com.pelmelio.floatkite.R.drawable.ic_left)
        findViewById<MyTextView>(R.id.tv_title).visibility = View.VISIBLE
        findViewById<MyImageButton>(R.id.ib_search).visibility = View.VISIBLE
        findViewById<MyImageButton>(R.id.ib_right).visibility = View.VISIBLE
        val et = findViewById<AppCompatEditText>(R.id.et_search)
        et.visibility = View.GONE
        // Clearing the text fires afterTextChanged, whose delayed search with empty text puts the
        // full list back.
        et.setText("")
        et.clearFocus()
        et.post(::hideSoftInput)
    }

    private fun showSoftInput() {
        val searchEt = findViewById<AppCompatEditText>(R.id.et_search)
        searchEt.requestFocus()
        //调用系统输入法
        val inputManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideSoftInput() {
        val inputManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            findViewById<AppCompatEditText>(R.id.et_search).windowToken,
            0
        )
    }

    override fun initStatusBar() {
        ImmersionBar.with(this, false).apply {
            H()
            t()
            u()
            I(findViewById<View>(R.id.status_bar_view))
            s()
            m()
        }
    }

    override fun initView() {
        findViewById<MyTextView>(R.id.tv_title).text = "访问控制应用列表"
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener(this)
        findViewById<MyImageButton>(R.id.ib_search).setOnClickListener(this)
        findViewById<MyImageButton>(R.id.ib_right).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key filters at once and cancels any delayed search still waiting.
                searchJob?.cancel()
                searchJob = launch {
                    search()
                }
                true
            } else {
                false
            }
        }
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(et: Editable?) {
                // Every keystroke cancels the search still pending or running and launches its own
                // delayed one, so only the latest text sets the list.
                searchJob?.cancel()
                searchJob = launch {
                    // Typing "abc" quickly cancels the searches for "a" and "ab" during their 200
                    // ms wait, so only "abc" filters.
                    delay(200)
                    search()
                }
            }

        })
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = rvAdapter
        // Only taps on rl_root reach the child click listener below.
        rvAdapter.addChildClickViewIds(com.pelmelio.floatkite.R.id.rl_root)
        rvAdapter.setOnItemChildClickListener { _, view, position ->
            val item = rvAdapter.getItem(position)
            when (view.id) {
                com.pelmelio.floatkite.R.id.rl_root -> {
                    // Toggles the package, then redraws just that row instead of the whole list.
                    if (selected.contains(item.packageName)) {
                        selected.remove(item.packageName)
                    } else selected.add(item.packageName)
                    rvAdapter.setSelected(selected)
                    rvAdapter.notifyItemChanged(position)
                }
            }
        }
        // Stays until onLoadApps delivers the list.
        rvAdapter.setEmptyView("加载中...")
        launch {
            // The stored set is read on the IO dispatcher; toMutableSet gives a new set, so later
            // edits change this field and not the one returned by the store.
            selected =
                withContext(Dispatchers.IO) { service.accessControlPackages.toMutableSet() }
            // The block reads the selected field when it runs, so it writes back whatever
            // selection exists at that time, on the IO dispatcher.
            defer {
                withContext(Dispatchers.IO) {
                    service.accessControlPackages = selected
                }
            }
            // Loading waits for the stored set, so the first list already shows the saved ticks.
            loadApps(selected)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<MyImageButton>(R.id.ib_back) -> {
                // Back leaves only in title mode; in search mode it first goes back to the title
                // bar.
                if (mToolbarTitleMode) {
                    onBackPressed()
                } else {
                    toolbarTitleMode()
                }
            }
            findViewById<MyImageButton>(R.id.ib_search) -> {
                toolbarSearchMode()
            }
            findViewById<MyImageButton>(R.id.ib_right) -> {
                menu.show()
            }
        }
    }

    override fun createPresenter(): AccessControlPresenter {
        return AccessControlPresenter(this)
    }

    override fun initLayoutId(): Int {
        return com.pelmelio.floatkite.R.layout.activity_access_control
    }

    /**
     * Keeps the full list for later searches, then shows it; an empty list gets the no-results
     * message.
     */
    override fun onLoadApps(list: List<AppInfo>) {
        appInfoList = list
        rvAdapter.setList(list)
        if (list.isEmpty()) {
            rvAdapter.setEmptyView("无结果")
        }
    }

}
