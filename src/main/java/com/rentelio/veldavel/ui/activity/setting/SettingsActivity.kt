/*
 * Shows a settings list with language, capacity unit and display style rows, each with its current
 * value. onViewReady sets up the window and title, loads labels and saved state, then attaches the
 * adapter to the list. unitType and themeIndex hold the current values, and refreshItems turns
 * them into rows, so a change to either shows only after another call.
 */
package com.rentelio.veldavel.ui.activity.setting

import app.share.SettingsItemClickAction
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseActivity
import com.rentelio.veldavel.R
import app.ui.binding.HelpActivityBinding
import help.HelpAdapter
import help.HelpBean
import app.veldavel.CapacityUnitUtils

/**
 * 设置
 */
class SettingsActivity : BaseActivity<HelpActivityBinding>(SettingsBindingInflater) {

    /**
     * Created in initState; touching it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: HelpAdapter
    var unitType = DEFAULT_INDEX // 0=ml, 1=oz
    var themeIndex = DEFAULT_INDEX
    var unitLabels: Array<String> = emptyArray()
    var themeLabels: Array<String> = emptyArray()

    /**
     * Order matters: refreshItems in initState indexes themeLabels, which stays empty until
     * initLabels runs.
     */
    override fun onViewReady() {
        initWindow()
        setupTitle()
        initLabels()
        initState()
        setupList()
    }

    private fun initWindow() {
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.act_bg_gray))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Falls back to tipMarginTop when the measured height is zero or less; this padding is
        // needed because the decor no longer fits system windows.
        val statusHeight = getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop
        val viewBinding = binding ?: return
        val topBinding = viewBinding.head
        topBinding.rootBox.setPadding(0, statusHeight, 0, 0)
        setupBottomInsetPadding(viewBinding.contentBox)
        topBinding.rootBox.setBackgroundColor(ContextCompat.getColor(this, R.color.act_bg_gray))
    }

    private fun setupTitle() {
        val topBinding = binding?.head ?: return
        topBinding.titleText.text = getString(R.string.setting)
        topBinding.leftBox.setOnClickListener { finish() }
    }

    private fun initLabels() {
        unitLabels = arrayOf(getString(R.string.ml), getString(R.string.oz))
        themeLabels = arrayOf(
            getString(R.string.system_default),
            getString(R.string.light),
            getString(R.string.dark)
        )
    }

    private fun initState() {
        adapter = HelpAdapter(SettingsItemClickAction(this))
        unitType = CapacityUnitUtils.getCapacityUnit(this)
        // Read from the "app_theme" key of "app_settings"; refreshItems uses it as an index into
        // themeLabels, so it must be 0, 1 or 2.
        themeIndex = getSharedPreferences("app_settings", MODE_PRIVATE).getInt("app_theme", DEFAULT_INDEX)
        refreshItems()
    }

    private fun setupList() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
        binding?.recyclerView?.adapter = adapter
        val animator = DefaultItemAnimator().apply {
            addDuration = 300
            removeDuration = 300
        }
        binding?.recyclerView?.itemAnimator = animator
    }

    fun refreshItems() {
        // 0 shows ml; any other value shows oz.
        val unitLabel = getString(if (unitType == 0) R.string.ml else R.string.oz)
        val themeLabel = themeLabels[themeIndex]
        val items = listOf(
            HelpBean(0, getString(R.string.language_set), ""),
            HelpBean(1, getString(R.string.capacity_unit), unitLabel),
            HelpBean(2, getString(R.string.display_style), themeLabel)
        )
        adapter.submitList(items)
    }

    companion object{
        const val DEFAULT_INDEX = 0
    }
}
