/*
 * Carries the same set of cell views as the item_control binding but has no inflate or bind, so
 * whoever constructs it supplies the views. It also exposes the container a second time as
 * rootLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FrameImageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout container;
    /** The container under the name ControlItemAdapter reads; the adapter passes its root for both. */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final TextView titleText;

    public FrameImageBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container,
            @NonNull FrameLayout frameLayout,
            @NonNull ImageView iconLeft,
            @NonNull ImageView iconRight,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.container = container;
        // rootLayout is set to the very object passed as container, never to rootView. Both fields
        // therefore refer to one view, and a listener set through either reaches the same view.
        this.rootLayout = container;
        this.frameLayout = frameLayout;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
