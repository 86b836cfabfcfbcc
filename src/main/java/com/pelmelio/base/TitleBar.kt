package com.pelmelio.base

import android.view.View
import com.pelmelio.floatkite.R
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView

/**
 * Sets up the title bar of layout_title_bar: its title, and back closing the screen.
 */
fun BaseActivity<*>.initTitleBar(title: String) {
    findViewById<MyTextView>(R.id.tv_title).text = title
    findViewById<MyImageButton>(R.id.ib_right).visibility = View.GONE
    findViewById<MyImageButton>(R.id.ib_back).setOnClickListener { onBackPressed() }
}
