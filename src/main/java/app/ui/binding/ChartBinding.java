/*
 * Wraps a layout whose ConstraintLayout root holds one bar chart from the MPAndroidChart library,
 * and exposes that chart through bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.BarChart;
import com.rentelio.veldavel.R;

public final class ChartBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final BarChart barChart;
    public ChartBinding(@NonNull ConstraintLayout root, @NonNull BarChart barChart) {
        this.root = root; this.barChart = barChart;
    }
    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static ChartBinding bind(@NonNull View rootView) {
        // The cast requires rootView to be the ConstraintLayout root itself, not a parent that
        // contains it.
        return new ChartBinding((ConstraintLayout) rootView, RequiredViews.find(rootView, R.id.bar_chart));
    }
}
