/*
 * Shows three custom-step tabs in a ViewPager2 for the device name passed in the intent, with
 * CustomStepsFragment pages titled from step groups loaded by CustomViewModel. onViewReady lays
 * out the edge-to-edge header, shows the dialog, then asks getSteps for the groups. Its callback
 * builds the adapter, sets the tab labels, loads three fragments through a DiffUtil pass and opens
 * the initially selected tab. Later label changes come from tabTitles. Each label's click goes to
 * a TabClickListener given the binding, this activity and its index, and selectTab moves the
 * pager.
 */
package com.rentelio.veldavel.ui.activity.custom

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.rentelio.veldavel.R
import app.ui.binding.PagerBinding
import app.base.BaseActivity
import app.custom.CustomStepsFragment
import app.steps.CustomViewModel
import app.steps.CustomViewModelFactory
import app.steps.TabClickListener

class CustomActivity : BaseActivity<PagerBinding>(PagerBinding::inflate) {

    private val viewModel by viewModels<CustomViewModel> {
        CustomViewModelFactory(application)
    }

    /**
     * 设备名称
     */
    private var deviceName = ""

    override fun onViewReady() {

        window.statusBarColor = ContextCompat.getColor(this, R.color.light_navigation_bar)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Since the decor no longer fits system windows, the header draws under the status bar and
        // needs top padding. The real status bar height is used when positive; otherwise
        // tipMarginTop is used.
        val top = getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop
        binding?.head?.rootBox?.setPadding(0, top, 0, 0)
        binding?.head?.rootBox?.setBackgroundColor(ContextCompat.getColor(this, R.color.act_custom_bg))

        setupBottomInsetPadding(binding?.rightPanel)

        binding?.head?.titleText?.text = getText(R.string.custom_mode)
        binding?.head?.leftBox?.setOnClickListener {
            finish()
        }

        val leftDA = intent?.getStringExtra("leftDeviceAddress")
        val rightDA = intent?.getStringExtra("rightDeviceAddress")
        deviceName = intent?.getStringExtra("deviceName") ?: ""
        // The dialog stays up until getSteps calls back, where it is dismissed only if still
        // showing.
        dialog.show()
        viewModel.getSteps(deviceName) { dataGroups ->
            dataGroups.let {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                binding?.llTab?.visibility = View.VISIBLE
                // -1 is ViewPager2's default offscreen limit, which leaves page caching to the
                // RecyclerView. Swiping is turned off on the next line, so only selectTab changes
                // the page.
                binding?.vp2?.offscreenPageLimit = -1
                binding?.vp2?.isUserInputEnabled = false
                // A fresh adapter is made on every callback, so its fragment list starts empty.
                val adapter = TabFragmentAdapter(this@CustomActivity)
                binding?.vp2?.adapter = adapter

                // For each of groups 0–2, the title comes from the group's first item. A missing
                // group, an empty group or a blank title falls back to the tab's string resource;
                // for example, a title of "  " in group 0 gives tab_custom1.
                val group0 = dataGroups[0]?.run { this.firstOrNull() }
                val title1 = group0?.title?.takeIf { !it.isBlank() } ?: getString(R.string.tab_custom1)
                val group1 = dataGroups[1]?.run { this.firstOrNull() }
                val title2 = group1?.title?.takeIf { !it.isBlank() } ?: getString(R.string.tab_custom2)
                val group2 = dataGroups[2]?.run { this.firstOrNull() }
                val title3 = group2?.title?.takeIf { !it.isBlank() } ?: getString(R.string.tab_custom3)
                binding?.tvCustom1?.text = title1
                binding?.tvCustom2?.text = title2
                binding?.tvCustom3?.text = title3

                val newFragmentList = ArrayList<Fragment>().apply {
                    add(CustomStepsFragment(title1))
                    add(CustomStepsFragment(title2))
                    add(CustomStepsFragment(title3))
                }
                // This list is empty here, so the diff reports three insertions. The list is
                // replaced before dispatchUpdatesTo so that getItemCount already returns 3 when
                // the adapter is notified.
                val fragmentList = adapter.fragments
                val diffCallback =
                    TabFragmentAdapter.FragmentDiffCallback(fragmentList, newFragmentList)
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                fragmentList.clear()
                fragmentList.addAll(newFragmentList)
                diffResult.dispatchUpdatesTo(adapter)

                // Group 1 is checked before group 2, so if both first items are selected, tab 1
                // wins. If neither is selected, tab 0 opens, whether or not group 0 is selected.
                val latestSelectedIndex = when {
                    dataGroups[1]?.run { this.firstOrNull() }?.isSelected == true -> 1
                    dataGroups[2]?.run { this.firstOrNull() }?.isSelected == true -> 2
                    else -> 0
                }
                when (latestSelectedIndex) {
                    0 -> binding?.tvCustom1?.isSelected = true
                    1 -> binding?.tvCustom2?.isSelected = true
                    2 -> binding?.tvCustom3?.isSelected = true
                }
                selectTab(latestSelectedIndex)
            }
        }
        // Only indices 0–2 update a label; any other index is ignored.
        viewModel.tabTitles.observe(this) { titles ->
            titles.forEach { (index, title) ->
                when (index) {
                    0 -> binding?.tvCustom1?.let {
                        it.text = title
                    }

                    1 -> binding?.tvCustom2?.let {
                        it.text = title
                    }

                    2 -> binding?.tvCustom3?.let {
                        it.text = title
                    }
                }
            }
        }

        binding?.let { pb ->
            with(pb) {
                tvCustom1.setOnClickListener(
                    TabClickListener(
                        this,
                        this@CustomActivity,
                        0
                    )
                )
                tvCustom2.setOnClickListener(
                    TabClickListener(
                        this,
                        this@CustomActivity,
                        1
                    )
                )
                tvCustom3.setOnClickListener(
                    TabClickListener(
                        this,
                        this@CustomActivity,
                        2
                    )
                )
            }
        }
    }


    /**
     * Jumps straight to the page without smooth scrolling.
     */
    fun selectTab(index: Int) {
        binding?.vp2?.apply {
            setCurrentItem(index, false)
        }
    }

    private class TabFragmentAdapter(
        fa: CustomActivity,
    ) : FragmentStateAdapter(fa) {

        val fragments = ArrayList<Fragment>()

        /**
         * Returns the stored instance, not a new one, after replacing its arguments with a Bundle
         * holding its POSITION.
         */
        override fun createFragment(position: Int): Fragment {
            return fragments[position].apply {
                arguments = Bundle().apply {
                    putInt("POSITION", position)
                }
            }
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        /**
         * Compares the adapter's old and new fragment lists for DiffUtil.
         */
        class FragmentDiffCallback(
            private val oldList: List<Fragment>,
            private val newList: List<Fragment>
        ) : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            /**
             * Items match when their fragment tags are equal.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 这里假设每个 Fragment 都有唯一的标签
                return oldList[oldItemPosition].tag == newList[newItemPosition].tag
            }

            /**
             * Contents count as unchanged when both fragments have the same class, so two
             * CustomStepsFragment pages with different titles still compare equal.
             */
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 如果 item 是同一个类型，你可以进一步比较其内容是否变化
                return oldList[oldItemPosition].javaClass == newList[newItemPosition].javaClass
            }
        }
    }
}
