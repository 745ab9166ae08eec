/*
 * Binds a row of the search list from a view the caller has already inflated; there is no inflate
 * here. bind checks seven children in order, each by id under the root, and hands them with the
 * cast root to the constructor. The first missing one ends the lookups and throws with its
 * resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class ItemSearchBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * Typed as plain View, so any view class under v_divider is accepted.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final LinearLayoutCompat actionLayout;
    /**
     * The view under pb_connecting must be a ProgressBar or a subclass, since the lookup's result
     * is assigned to that type.
     */
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    public ItemSearchBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull View divider,
            @NonNull ImageView iconLeft,
            @NonNull ImageView iconRight,
            @NonNull LinearLayoutCompat actionLayout,
            @NonNull ProgressBar progressBar,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText
    ) {
        this.rootView = rootView;
        this.divider = divider;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.actionLayout = actionLayout;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Binds one row of the search list ({@code R.layout.item_search}).
     */
    @NonNull
    public static ItemSearchBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.v_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) { break missingId; }
            // The ids do not follow the field names: iconLeft is iv_connected, iconRight is
            // iv_device, titleText is tv_connect and subtitleText is tv_alias. Check this mapping
            // before reading these fields.
            id = R.id.iv_connected;
            ImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
            if (iconLeft == null) { break missingId; }
            id = R.id.iv_device;
            ImageView iconRight = ViewBindings.findChildViewById(rootView, id);
            if (iconRight == null) { break missingId; }
            id = R.id.ll_action;
            LinearLayoutCompat actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) { break missingId; }
            id = R.id.pb_connecting;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) { break missingId; }
            id = R.id.tv_connect;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) { break missingId; }
            id = R.id.tv_alias;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) { break missingId; }
            return new ItemSearchBinding((ConstraintLayout) rootView, divider, iconLeft, iconRight, actionLayout,
                    progressBar, titleText, subtitleText);
        }
        // Example: with pb_connecting absent, the first four lookups succeed and id is left at
        // R.id.pb_connecting. The exception names that id's full resource name, and tv_connect and
        // tv_alias are never searched.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
