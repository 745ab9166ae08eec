/*
 * One-shot global layout callback that, once views are measured, caps the record list's height
 * from the scroll view and tab layout heights and stores the cap on the fragment.
 */
package app.statistics;

import android.view.ViewTreeObserver;

import app.ui.binding.StatisticsBinding;

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment;

import util.DensityUtils;

public final class MaxHeightLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    // The record list gets the space below the tab layout, less a 20dp margin
    @Override
    public final void onGlobalLayout()
    {
        // Unregistering first keeps later layout passes from recomputing the height.
        binding.tabSecondLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // E.g. a 1200px scroll view, a 300px tab layout and 20dp converting to 40px give 860.
        fragment.yearListMaxHeight = binding.scrollView.getMeasuredHeight() - binding.tabSecondLayout.getMeasuredHeight() - DensityUtils.dpToPx(20F);
        binding.recordList.setMaxHeight(fragment.yearListMaxHeight);
    }
    public MaxHeightLayoutListener(StatisticsBinding binding0, StatisticsFragment fragment0)
    {
        this.binding = binding0;
        this.fragment = fragment0;
    }
    public final StatisticsBinding binding;

    public final StatisticsFragment fragment;

}
