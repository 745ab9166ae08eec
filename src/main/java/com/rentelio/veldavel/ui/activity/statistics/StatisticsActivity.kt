/*
 * Shows the statistics screen: a title bar with a back action above a fragment container, both
 * drawn edge to edge under a status bar tinted with the statistics background colour, all set up
 * in onViewReady once StatisticsBindingInflater has built the binding.
 */
package com.rentelio.veldavel.ui.activity.statistics

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.base.BaseActivity
import com.rentelio.veldavel.R
import com.rentelio.veldavel.databinding.ActivityStatisticsBinding
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment

class StatisticsActivity : BaseActivity<ActivityStatisticsBinding>(StatisticsBindingInflater) {

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onViewReady() {
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.statistics_bg))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The fallback to tipMarginTop covers a reported height of zero or less; both the title
        // bar and the fragment container get this top padding because
        // setDecorFitsSystemWindows(false) lets content draw under the status bar.
        val statusBarHeight = getStatusBarHeight().takeIf { height -> height > 0 } ?: tipMarginTop
        binding?.titleBar?.rootBox?.setPadding(0, statusBarHeight, 0, 0)
        binding?.fragmentContainer?.setPadding(0, statusBarHeight, 0, 0)
        
        binding?.titleBar?.rootBox?.setBackgroundResource(R.color.statistics_bg)
        binding?.titleBar?.titleText?.text = getString(R.string.record)
        binding?.titleBar?.leftBox?.setOnClickListener { finish() }
        
        val fragment = supportFragmentManager.findFragmentById(R.id.myFragment)
        if (fragment is StatisticsFragment) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
