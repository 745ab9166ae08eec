/*
 * Builds a help screen that draws edge to edge under a gray status bar, pads its header by the
 * status bar height and lists six help entries in a vertical RecyclerView. Row clicks go to a
 * HelpItemClickAction built from this activity, and the header's left box triggers back
 * navigation.
 */
package com.rentelio.veldavel.ui.activity.help

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseActivity
import com.rentelio.veldavel.R
import app.ui.binding.HelpActivityBinding
import help.HelpAdapter
import help.HelpBean
import help.HelpItemClickAction

class HelpActivity : BaseActivity<HelpActivityBinding>(HelpActivityBinding::inflate) {
    override fun onViewReady() {
        window?.run {
            statusBarColor = ContextCompat.getColor(this@HelpActivity, R.color.act_bg_gray)
            // Turning off decor fitting lets content draw behind the system bars, so the header
            // gets top padding and the content box gets bottom inset padding below.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        // A height of zero or less falls back to tipMarginTop, so a reported 0 gives tipMarginTop
        // and a reported 63 gives 63.
        val marginTop = getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop
        binding?.run {
            head.rootBox.setPadding(0, marginTop, 0, 0)
            setupBottomInsetPadding(contentBox)
            head.rootBox.setBackgroundColor(ContextCompat.getColor(this@HelpActivity, R.color.act_bg_gray))
            head.titleText.text = this@HelpActivity.getString(R.string.use_help)
            head.leftBox.setOnClickListener { onBackPressed() }
        }
        val action: HelpItemClickAction = HelpItemClickAction(this)
        val helpAdapter = HelpAdapter(action)
        // Ids run 0 to 5 in the same order the rows are shown, and each title comes from a string
        // resource.
        helpAdapter.submitList(listOf(
            HelpBean(0,getString(R.string.help_connect),""),
            HelpBean(1,this@HelpActivity.getString(R.string.help_start),""),
            HelpBean(2,this@HelpActivity.getString(R.string.help_param_set),""),
            HelpBean(3,this@HelpActivity.getString(R.string.help_total),""),
            HelpBean(4,this@HelpActivity.getString(R.string.help_q),""),
            HelpBean(5,this@HelpActivity.getString(R.string.help_support),"")))
        binding?.recyclerView?.run {
            layoutManager = LinearLayoutManager(this@HelpActivity)
            adapter= helpAdapter
            // Rows fade in and out over 300 ms instead of the animator's default durations.
            itemAnimator = DefaultItemAnimator().also {
                it.addDuration = 300
                it.removeDuration = 300
            }
        }

    }

    companion object {
        const val INITIAL_INDEX: Int = 0
    }
}
