/*
 * Shows the mine panel. initViews applies a layout tweak for narrow screens, writes the version
 * title and gives each of the six rows a MineClickListener with its index. onShowUpdateDialog
 * shows the progress bar while loading. openWebPage starts WebActivity and uses the
 * startingActivity flag to ignore repeated taps.
 */
package app.mine

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import app.ui.binding.PanelBinding
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.web.WebActivity
import util.DensityUtils
import util.ScreenInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineFragment : BaseFragment<PanelBinding>(PanelBinding::inflate) {

    override fun initViews() {
        // On screens 1280 or less wide, the list gets a 10 dp top padding.
        if (ScreenInfo.width() <= 1280) {
            binding?.llList?.setPadding(0, DensityUtils.dpToPx(10f), 0, 0)
        }
        // The version number is a fixed "1.1.8" inserted into the app_version string resource.
        binding?.titleText?.text = getString(R.string.app_version, "1.1.8")

        // These indices must match the when branches in MineClickListener. Index 5 is the settings
        // row.
        binding?.llCheckUpdate?.setOnClickListener(MineClickListener(this, 0))
        binding?.llPrivacy?.setOnClickListener(MineClickListener(this, 1))
        binding?.llAgreement?.setOnClickListener(MineClickListener(this, 2))
        binding?.llHelp?.setOnClickListener(MineClickListener(this, 3))
        binding?.llShare?.setOnClickListener(MineClickListener(this, 4))
        binding?.llSetting?.setOnClickListener(MineClickListener(this, 5))

    }

    override fun onShowUpdateDialog() {
        if (isLoading) {
            binding?.progressBar?.visibility = View.VISIBLE
        } else {
            lifecycleScope.launch {
                delay(300)
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }

    fun openWebPage(title: String, url: String) {
        if (startingActivity) return
        startingActivity = true
        val intent = Intent(getSafeContext(), WebActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        startActivity(intent)
        lifecycleScope.launch {
            delay(500)
            startingActivity = false
        }
    }

    companion object {

        const val ID: Int = 0

    }

}
