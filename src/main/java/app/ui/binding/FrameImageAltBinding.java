package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Has the same fields as FrameImageBinding; it is a separate class, so the two cannot be swapped
 * for each other.
 */
public final class FrameImageAltBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final TextView titleText;

    /**
     * Keep the argument order in step with FrameImageBinding, because iconLeft and iconRight share
     * a type and a swap still compiles.
     */
    public FrameImageAltBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container,
            @NonNull FrameLayout frameLayout,
            @NonNull ImageView iconLeft,
            @NonNull ImageView iconRight,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.container = container;
        this.frameLayout = frameLayout;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.titleText = titleText;
    }

    /**
     * Returns the outer root, not the container.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
