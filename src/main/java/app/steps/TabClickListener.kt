/*
 * Handles taps on one of three tab labels: index 0 is the title label, 1 the subtitle label, and
 * any other value the value label. Tapping a label that is not selected marks it selected, clears
 * the other two and asks the activity to show the matching tab.
 */
package app.steps

import android.view.View
import app.ui.binding.PagerBinding
import com.rentelio.veldavel.ui.activity.custom.CustomActivity

class TabClickListener(
    val binding: PagerBinding,
    val activity: CustomActivity,
    /**
     * 0,1,2
     */
    val index: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                // A tap on the label that is already selected does nothing, so selectTab is not
                // called again for the current tab.
                if (!binding.titleText.isSelected) {
                    binding.titleText.isSelected = true
                    binding.subtitleText.isSelected = false
                    binding.valueText.isSelected = false
                    activity.selectTab(0)
                }
            }
            1 -> {
                if (!binding.subtitleText.isSelected) {
                    binding.subtitleText.isSelected = true
                    binding.titleText.isSelected = false
                    binding.valueText.isSelected = false
                    activity.selectTab(1)
                }
            }
            else -> {
                if (!binding.valueText.isSelected) {
                    binding.valueText.isSelected = true
                    binding.titleText.isSelected = false
                    binding.subtitleText.isSelected = false
                    activity.selectTab(2)
                }
            }
        }
    }
}
