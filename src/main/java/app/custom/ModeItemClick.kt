/*
 * Handles a tap on a step's function cell. It resolves the step's current function name and offers
 * every entry of fragment.modes in an option picker sheet. On a different selection it rewrites
 * the step's title resource id, title and command. Each mode entry is a map whose first key serves
 * as the display name and whose first value serves as the command. The same 500 ms isClicking
 * debounce as the other item clicks guards against double taps.
 */
package app.custom

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ModeItemClick(private val fragment: CustomStepsFragment) : (CustomStepsFragment.CustomSteps, Int) -> Unit {
    override fun invoke(item: CustomStepsFragment.CustomSteps, position: Int) {

        if (fragment.isClicking) {

        } else {
            fragment.isClicking = true

            // The localized string is used when available so it can match the display keys. A zero
            // id or a missing resource falls back to the stored funTitle.
            val selNameKey = if (fragment.mContext != null && item.funTitleResId != 0) {
                try {
                    fragment.mContext!!.getString(item.funTitleResId)
                } catch (_: Resources.NotFoundException) {
                    item.funTitle
                }
            } else {
                item.funTitle
            }

            val funNameMap = ArrayList<String>()
            var currentIndex = 0
            fragment.modes.forEachIndexed { index, it ->

                val key = it.keys.first()
                funNameMap.add(key)
                // The last matching key wins, and when nothing matches the picker opens on the
                // first mode.
                if (selNameKey == key) {
                    currentIndex = index
                }
            }

            val optionsData = funNameMap.toTypedArray()
            val title = fragment.getString(R.string.custom_sel_fun_tip)

            val modeSheet = CustomStepsFragment.OptionPickerSheet().apply {
                arguments = Bundle().apply {
                    putStringArray("options_data", optionsData)
                    putInt("current_index", currentIndex)
                    putString("title", title)
                }
                onSelected = { selectedIndex ->
                    val funMap = fragment.modes[selectedIndex]
                    val funNameKey = funMap.keys.first()

                    if (selNameKey != funNameKey) {
                        // Modes without an entry in modesNameResIds get id 0, so later taps fall
                        // back to funTitle.
                        item.funTitleResId = fragment.modesNameResIds[funMap.keys.first()] ?: 0
                        item.funTitle = funMap.keys.first()
                        item.funCmd = funMap.values.first()
                        // 直接更新点击位置处数据并通知
                        fragment.leftAdapter.notifyItemChanged(position)
                    }
                }
            }

            fragment.activity?.let { activity ->
                modeSheet.show(activity.supportFragmentManager, "modeSheetDialog")
            }

            // Allow the next click only after a short debounce delay
            fragment.lifecycleScope.launch {
                delay(500)
                fragment.isClicking = false
            }
        }
    }
}
