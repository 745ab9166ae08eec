/*
 * Binds an item_statistics_month row that is already inflated. There is no inflate here, so the
 * caller creates the view and passes it to bind. The constructor casts the root to
 * LinearLayoutCompat and finds all sixteen children with RequiredViews.find, stopping at the first
 * missing id with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;

/**
 * A record row of the statistics list (item_statistics_month): end time, duration, the total and
 * the left and right amounts with their units and bars, and the edit and delete buttons.
 */
public final class ItemStatisticsMonthBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final TextView tvTime;
    @NonNull public final TextView tvDuration;
    @NonNull public final TextView tvTotalSize;
    @NonNull public final TextView tvLeftSize;
    @NonNull public final TextView tvRightSize;
    @NonNull public final TextView tvUnitT;
    @NonNull public final TextView tvUnitL;
    @NonNull public final TextView tvUnitR;
    /**
     * The three bars are typed ProgressBar, so total_progressBar, left_progressBar and
     * right_progressBar must be ProgressBar views. A different view type fails at the assignment
     * with a ClassCastException.
     */
    @NonNull public final ProgressBar totalProgressBar;
    @NonNull public final ProgressBar leftProgressBar;
    @NonNull public final ProgressBar rightProgressBar;
    /**
     * vLeft0, vRight0, vDivider, llEdit and llDelete are typed View, so any view type under those
     * ids is accepted.
     */
    @NonNull public final View vLeft0;
    @NonNull public final View vRight0;
    @NonNull public final View vDivider;
    @NonNull public final View llEdit;
    @NonNull public final View llDelete;

    private ItemStatisticsMonthBinding(@NonNull View rootView) {
        root = (LinearLayoutCompat) rootView;
        tvTime = RequiredViews.find(rootView, R.id.tv_time);
        tvDuration = RequiredViews.find(rootView, R.id.tv_duration);
        tvTotalSize = RequiredViews.find(rootView, R.id.tv_total_size);
        tvLeftSize = RequiredViews.find(rootView, R.id.tv_left_size);
        tvRightSize = RequiredViews.find(rootView, R.id.tv_right_size);
        tvUnitT = RequiredViews.find(rootView, R.id.tv_unit_t);
        tvUnitL = RequiredViews.find(rootView, R.id.tv_unit_l);
        tvUnitR = RequiredViews.find(rootView, R.id.tv_unit_r);
        totalProgressBar = RequiredViews.find(rootView, R.id.total_progressBar);
        leftProgressBar = RequiredViews.find(rootView, R.id.left_progressBar);
        rightProgressBar = RequiredViews.find(rootView, R.id.right_progressBar);
        vLeft0 = RequiredViews.find(rootView, R.id.v_left_0);
        vRight0 = RequiredViews.find(rootView, R.id.v_right_0);
        vDivider = RequiredViews.find(rootView, R.id.v_divider);
        llEdit = RequiredViews.find(rootView, R.id.ll_edit);
        llDelete = RequiredViews.find(rootView, R.id.ll_delete);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemStatisticsMonthBinding bind(@NonNull View rootView) {
        // Each call builds a new binding and repeats all sixteen lookups on the given row.
        return new ItemStatisticsMonthBinding(rootView);
    }
}
