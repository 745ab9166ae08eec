/*
 * One-shot global layout callback that subtracts the totals box height from the scroll view's
 * measured height, applies the result as the record list's maximum height and keeps it in the
 * fragment's listMaxHeight. Each view lookup is null-checked, so a missing binding or view counts
 * as zero height.
 */
package app.statistics;

import android.view.View;
import android.view.ViewTreeObserver;

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment;

public final class StatisticsLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    // Limits the record list to the scroll view height minus the totals box
    @Override
    public final void onGlobalLayout()
    {
        View view;
        ViewTreeObserver viewTreeObserver;
        // Removed from the scroll view's observer so the sizing runs once.
        if((null != fragment.binding) && (null != (view = fragment.binding.scrollView))
                && (null != (viewTreeObserver = view.getViewTreeObserver())))
            viewTreeObserver.removeOnGlobalLayoutListener(this);

        int recyclerHeight = 0;
        int totalHeight;
        int recordHeight;
        if((null != fragment.binding) && (null != (view = fragment.binding.scrollView)))
            recyclerHeight = view.getMeasuredHeight();
        if((null != fragment.binding) && (null != fragment.binding.totalsPanel)
                && (null != (view = fragment.binding.totalsPanel.totalAllBox)))
            totalHeight = view.getHeight();
        else
            totalHeight = 0;
        // E.g. 900 - 150 = 750; with no scroll view this goes negative.
        recordHeight = recyclerHeight - totalHeight;

        if(null != fragment.binding)
            if(null != (fragment.binding.recordList))
                fragment.binding.recordList.setMaxHeight(recordHeight);
        // Stored even when the list view is missing.
        fragment.listMaxHeight = recordHeight;
    }
    public StatisticsLayoutListener(StatisticsFragment fragment0)
    {
        this.fragment = fragment0;
    }

    public final StatisticsFragment fragment;

}
