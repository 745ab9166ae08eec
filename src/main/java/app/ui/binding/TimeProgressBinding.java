/*
 * Checks that a time-progress layout contains its progress box, time box, mode box, progress bar
 * and two time texts, then returns a binding that keeps only the LinearLayoutCompat root. Callers
 * reach the inner views by their own lookups. bind fails on the first absent id with a
 * NullPointerException that names it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class TimeProgressBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;

    public TimeProgressBinding(@NonNull LinearLayoutCompat root) {
        this.root = root;
    }

    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static TimeProgressBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.cl_progress_box;
            ConstraintLayout progressBox = ViewBindings.findChildViewById(rootView, id);
            if (progressBox == null) { break missingId; }
            id = R.id.cl_time;
            LinearLayoutCompat timeBox = ViewBindings.findChildViewById(rootView, id);
            if (timeBox == null) { break missingId; }
            // The cast sits between lookups: a root of the wrong type throws ClassCastException
            // only after cl_progress_box and cl_time were found, while a missing cl_progress_box
            // is reported before the cast is reached.
            LinearLayoutCompat rootBox = (LinearLayoutCompat) rootView;
            id = R.id.ll_mode;
            LinearLayoutCompat modeBox = ViewBindings.findChildViewById(rootView, id);
            if (modeBox == null) { break missingId; }
            id = R.id.time_progressBar;
            ProgressBar timeProgress = ViewBindings.findChildViewById(rootView, id);
            if (timeProgress == null) { break missingId; }
            id = R.id.tv_custom_time;
            TextView customTimeText = ViewBindings.findChildViewById(rootView, id);
            if (customTimeText == null) { break missingId; }
            id = R.id.tv_custom_total_time;
            TextView customTotalTimeText = ViewBindings.findChildViewById(rootView, id);
            if (customTotalTimeText == null) { break missingId; }
            // Only the root is stored; the six views found above are dropped once their presence
            // is confirmed.
            return new TimeProgressBinding(rootBox);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
