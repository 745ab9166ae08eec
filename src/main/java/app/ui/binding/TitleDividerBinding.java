/*
 * Inflates and binds one row of the help and settings lists: a title, a value text and a divider
 * under a ConstraintLayout root. The three lookups run in order inside a labeled block. The first
 * missing view breaks out to a NullPointerException with that id's resource name; otherwise the
 * binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class TitleDividerBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final View divider;

    public TitleDividerBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull View divider
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates one row of the help and settings lists into {@code parent}, attached only when
     * {@code attachToParent}.
     */
    @NonNull
    public static TitleDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflated against parent but not attached, so the return is the row's own root, with
        // layout params that suit parent.
        View rootView = inflater.inflate(R.layout.item_help, parent, false);
        if (attachToParent) {
            // Runs before the children are checked, so a failed lookup leaves the incomplete row
            // in parent. A null parent here throws NullPointerException.
            parent.addView(rootView);
        }
        int id;
        missingId: {
            id = R.id.tv_help_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) { break missingId; }
            id = R.id.tv_help_value;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) { break missingId; }
            id = R.id.v_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) { break missingId; }
            // titleText is tv_help_title and subtitleText is tv_help_value. divider, typed as
            // plain View, is v_divider.
            return new TitleDividerBinding((ConstraintLayout) rootView, titleText, subtitleText, divider);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
