/*
 * Binds a totals layout with a date, previous and next day texts, and left, right and overall size
 * boxes. bind runs fifteen lookups in a fixed order inside a labeled block, setting id before each
 * one, so a null result breaks out and the NullPointerException names the first missing view. Only
 * some of the found views reach the constructor, which stores the root under both root and
 * rootBox.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class TotalsBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    /**
     * The same object as root, because bind passes the cast rootView for both.
     */
    @NonNull public final ConstraintLayout rootBox;
    @NonNull public final TextView dateText;
    /**
     * leftSizeText, rightSizeText and sizeText hold tv_left_size, tv_right_size and tv_size. Their
     * unit texts are leftUnitText (tv_unit_l), rightUnitText (tv_unit_r) and totalUnitText
     * (tv_unit_t).
     */
    @NonNull public final TextView leftSizeText;
    /**
     * nextDayText and prevDayText hold tvNextDay and tvPrevDay; the binding only exposes them, and
     * the caller sets any listeners.
     */
    @NonNull public final TextView nextDayText;
    @NonNull public final TextView prevDayText;
    @NonNull public final TextView rightSizeText;
    @NonNull public final TextView sizeText;
    @NonNull public final TextView leftUnitText;
    @NonNull public final TextView rightUnitText;
    @NonNull public final TextView totalUnitText;
    /**
     * Holds cl_total_all, the first view that bind looks up.
     */
    @NonNull public final ConstraintLayout totalAllBox;

    public TotalsBinding(@NonNull ConstraintLayout root,
                         @NonNull ConstraintLayout rootBox,
                         @NonNull TextView dateText,
                         @NonNull TextView leftSizeText,
                         @NonNull TextView nextDayText,
                         @NonNull TextView prevDayText,
                         @NonNull TextView rightSizeText,
                         @NonNull TextView sizeText,
                         @NonNull TextView leftUnitText,
                         @NonNull TextView rightUnitText,
                         @NonNull TextView totalUnitText,
                         @NonNull ConstraintLayout totalAllBox) {
        this.root = root;
        this.rootBox = rootBox;
        this.dateText = dateText;
        this.leftSizeText = leftSizeText;
        this.nextDayText = nextDayText;
        this.prevDayText = prevDayText;
        this.rightSizeText = rightSizeText;
        this.sizeText = sizeText;
        this.leftUnitText = leftUnitText;
        this.rightUnitText = rightUnitText;
        this.totalUnitText = totalUnitText;
        this.totalAllBox = totalAllBox;
    }

    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static TotalsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
            // ClassCastException before any id is checked.
            ConstraintLayout rootBox = (ConstraintLayout) rootView;
            id = R.id.cl_total_all;
            // The left and right boxes and the three title texts are required here but are not
            // stored in the binding.
            ConstraintLayout totalAllBox = ViewBindings.findChildViewById(rootView, id);
            if (totalAllBox == null) { break missingId; }
            id = R.id.cl_total_left;
            ConstraintLayout totalLeftBox = ViewBindings.findChildViewById(rootView, id);
            // If cl_total_left is absent, the break here leaves id as cl_total_left, and the
            // message is "Missing required view with ID: " followed by its full resource name
            // ending in id/cl_total_left.
            if (totalLeftBox == null) { break missingId; }
            id = R.id.cl_total_right;
            ConstraintLayout totalRightBox = ViewBindings.findChildViewById(rootView, id);
            if (totalRightBox == null) { break missingId; }
            id = R.id.tv_date;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) { break missingId; }
            id = R.id.tv_left_size;
            TextView leftSizeText = ViewBindings.findChildViewById(rootView, id);
            if (leftSizeText == null) { break missingId; }
            id = R.id.tv_left_size_title;
            TextView leftSizeTitleText = ViewBindings.findChildViewById(rootView, id);
            if (leftSizeTitleText == null) { break missingId; }
            id = R.id.tvNextDay;
            TextView nextDayText = ViewBindings.findChildViewById(rootView, id);
            if (nextDayText == null) { break missingId; }
            id = R.id.tvPrevDay;
            TextView prevDayText = ViewBindings.findChildViewById(rootView, id);
            if (prevDayText == null) { break missingId; }
            id = R.id.tv_right_size;
            TextView rightSizeText = ViewBindings.findChildViewById(rootView, id);
            if (rightSizeText == null) { break missingId; }
            id = R.id.tv_right_size_title;
            TextView rightSizeTitleText = ViewBindings.findChildViewById(rootView, id);
            if (rightSizeTitleText == null) { break missingId; }
            id = R.id.tv_size;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) { break missingId; }
            id = R.id.tv_size_title;
            TextView sizeTitleText = ViewBindings.findChildViewById(rootView, id);
            if (sizeTitleText == null) { break missingId; }
            id = R.id.tv_unit_l;
            TextView leftUnitText = ViewBindings.findChildViewById(rootView, id);
            if (leftUnitText == null) { break missingId; }
            id = R.id.tv_unit_r;
            TextView rightUnitText = ViewBindings.findChildViewById(rootView, id);
            if (rightUnitText == null) { break missingId; }
            id = R.id.tv_unit_t;
            TextView totalUnitText = ViewBindings.findChildViewById(rootView, id);
            if (totalUnitText == null) { break missingId; }
            // rootBox fills both root slots. The ten TextView parameters share one type, so the
            // order must match the constructor exactly or texts land in the wrong fields.
            // totalAllBox goes last even though it was found first.
            return new TotalsBinding(rootBox, rootBox, dateText, leftSizeText, nextDayText, prevDayText, rightSizeText, sizeText, leftUnitText, rightUnitText, totalUnitText, totalAllBox);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
