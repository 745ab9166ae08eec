package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a list item that shows a progress bar next to its titles, icons and actions.
 */
public final class LoadingItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final LinearLayoutCompat actionLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    /**
     * Both icons share a type, and so do both titles, so swapping either pair still compiles but
     * binds the wrong widget; keep the order matching the fields.
     */
    public LoadingItemBinding(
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

    /**
     * Returns the root of the item, which is the view the list adapter holds.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
