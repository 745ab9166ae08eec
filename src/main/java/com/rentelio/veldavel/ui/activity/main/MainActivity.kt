/*
 * Hosts three tabs (home, statistics and mine) in a ViewPager2 whose swipe is turned off, so pages
 * change only through the tab bar. The fragments go into the adapter's own list through a DiffUtil
 * pass against that list, which is empty at that point, and the resulting updates are then sent to
 * the adapter. A tab click moves the pager without animation through the tab bar's index listener.
 * The page callback then sets the tab bar's index and recolors the status bar and divider. A new
 * intent recreates the whole activity.
 */
package com.rentelio.veldavel.ui.activity.main

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseActivity
import com.rentelio.veldavel.R
import com.rentelio.veldavel.base.tabbar.TabBar
import app.ui.binding.TabHostBinding
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import app.devices.ui.HomeFragment
import app.mine.MineFragment
import tab.TabClickListener
import tab.TabItem

class MainActivity : BaseActivity<TabHostBinding>(TabHostBinding::inflate) {


    override fun onViewReady() {
        window?.statusBarColor = ContextCompat.getColor(this, R.color.act_home_bg)

        binding?.bottomBar?.setBackgroundColor(ContextCompat.getColor(this,R.color.light_navigation_bar))

        // Keeps ViewPager2's default offscreen behavior instead of setting an explicit page count.
        binding?.viewPager?.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        //是否允许滑动
        binding?.viewPager?.isUserInputEnabled =false
        val adapter = FragmentAdapter(this)
        binding?.viewPager?.adapter = adapter

        val newFragmentList = arrayListOf<Fragment>()
        newFragmentList.add(HomeFragment())
        newFragmentList.add(StatisticsFragment())
        newFragmentList.add(MineFragment())

        // This is the adapter's own list, not a copy, and it is still empty because the adapter
        // was just created.
        val oldFragmentList = adapter.fragments
        val diffCallback = FragmentAdapter.FragmentDiffCallback(
            oldFragmentList,
            newFragmentList
        )
        // The callback keeps references to both lists, so the diff must run before the old list is
        // cleared. Doing it after would compare the new list against itself and yield no inserts.
        // Here it compares 0 old items with 3 new ones, giving one insert of three items.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffCallback)
        oldFragmentList.clear()
        oldFragmentList.addAll(newFragmentList)
        // Dispatching only after the list is filled means getItemCount already returns 3 when the
        // insert notifications arrive.
        diffResult.dispatchUpdatesTo(adapter)

        val tabItemList = listOf(
            TabItem(this.getString(R.string.tab_home_text),
                ContextCompat.getColor(this, R.color.tab_title),
                ContextCompat.getColor(this, R.color.tab_title_selected),
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.icon_tabbar_home
                ),
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.icon_tabbar_home_selected
                )),
            TabItem(this.getString(R.string.tab_statistics_text),
                ContextCompat.getColor(this, R.color.tab_title),
                ContextCompat.getColor(this, R.color.tab_title_selected),
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.icon_tabbar_statistics
                ),
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.icon_tabbar_statistics_selected
                )),
            TabItem(
                this.getString(R.string.tab_about_text),
                ContextCompat.getColor(this, R.color.tab_title),
                ContextCompat.getColor(this, R.color.tab_title_selected),
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.icon_tabbar_mine
                ),
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.icon_tabbar_mine_selected
                )
            )
        )
        // The items are set before the tabs are rebuilt, and tabViews is read after this block.
        binding?.tabBar?.run {
            this.setItems(tabItemList)
            this.rebuildTabs()
        }

        binding?.tabBar?.run {
            this.listener = object : TabBar.OnIndexChangeListener {
                override fun onIndexChanged(index: Int) {
                    // Passing false jumps straight to the page instead of scrolling through the
                    // pages in between.
                    binding?.viewPager?.setCurrentItem(index, false)
                }
            }
            if (!this.tabViews.isNullOrEmpty()) {
                // Each tab view gets a listener that carries its own index and this tab bar.
                this.tabViews.forEachIndexed { index, tabItem ->
                    tabItem.setOnClickListener(TabClickListener(index, this))
                }
            }

        }
        binding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                try {
                    binding?.tabBar?.setCurrentIndex(position)
                    // Position 1 (statistics) and 2 (mine) get their own colors, and every other
                    // position, including 0 (home), uses the home background. The status bar and
                    // divider always change together.
                    when(position){
                        1->{
                            window?.statusBarColor = ContextCompat.getColor(this@MainActivity, R.color.statistics_bg)
                            binding?.divider?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.statistics_bg))
                        }
                        2->{
                            window?.statusBarColor = ContextCompat.getColor(this@MainActivity, R.color.light_navigation_bar)
                            binding?.divider?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.light_navigation_bar))
                        }
                        else->{
                            window?.statusBarColor = ContextCompat.getColor(this@MainActivity, R.color.act_home_bg)
                            binding?.divider?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.act_home_bg))
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }

        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity is rebuilt instead of reading the new intent here, so the whole tab setup
        // runs again.
        this.recreate()

    }
     /**
      * createFragment returns the instance already held in the list rather than a new one, and the
      * page count is simply the list size.
      */
     class FragmentAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        val fragments = ArrayList<Fragment>()


        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        /**
         * Two items count as the same if their fragment tags are equal, and their contents count
         * as the same if both are exactly the same fragment class. With an empty old list, as in
         * onViewReady, neither check is called.
         */
        class FragmentDiffCallback(oldList: ArrayList<Fragment>, newList: ArrayList<Fragment>) :
            DiffUtil.Callback() {
            val oldList: List<Fragment> = oldList
            val newList: List<Fragment> = newList
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean {
                return oldList[oldItemPosition].tag == newList[newItemPosition].tag
            }

            override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean {
                // Compares the runtime Class objects by identity, so two separate instances of the
                // same fragment class count as having the same contents.
                return oldList[oldItemPosition].javaClass === newList[newItemPosition].javaClass
            }
        }

    }

    companion object {
        const val INITIAL_INDEX: Int = 0
    }
}
