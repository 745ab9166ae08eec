package app.statistics;

import android.view.View;
import android.view.ViewTreeObserver;

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment;

/**
 * One-shot listener that works out the tab layout's vertical offset from nested view tops.
 */
public final class OffsetLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    // Sums the tops of the nested layouts to get the tab layout's offset
    @Override
    public final void onGlobalLayout()
    {
        View view;
        ViewTreeObserver viewTreeObserver;
        int weekLayoutTop;
        int offset;
        int frameLayoutTop;
        int tabLayoutTop;

        if((null != fragment.binding) && (null != (view = fragment.binding.rootView))
                && (null != (viewTreeObserver = view.getViewTreeObserver())))
            viewTreeObserver.removeOnGlobalLayoutListener(this);

        // Absent views contribute 0, so the sum is always defined.
        if((null != fragment.binding) && (null != (view = fragment.binding.weekLayout)))
            weekLayoutTop = view.getTop();
        else
            weekLayoutTop = 0;
        // Adds the fragment's stored extraHeaderOffset value to the running total.
        offset = weekLayoutTop + fragment.extraHeaderOffset;
        if((null != fragment.binding) && (null != (view = fragment.binding.frameLayout)))
            frameLayoutTop = view.getTop();
        else
            frameLayoutTop = 0;
        offset = offset + frameLayoutTop;
        if((null != fragment.binding) && (null != (view = fragment.binding.tabLayout)))
            tabLayoutTop = view.getTop();
        else
            tabLayoutTop = 0;
        // For example tops 10 + 50 stored + 20 + 30 give 110.
        fragment.tabLayoutOffset = offset + tabLayoutTop;
        // Subtracting the same stored value again leaves only the view tops, here 110 - 50 = 60,
        // which is passed to setFixedHeaderHeight.
        fragment.setFixedHeaderHeight(fragment.monthHeaderHeight = fragment.tabLayoutOffset - fragment.extraHeaderOffset);
    }
    public OffsetLayoutListener(StatisticsFragment fragment0)
    {
        this.fragment = fragment0;
    }

    public final StatisticsFragment fragment;

}
