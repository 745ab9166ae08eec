/*
 * Wraps one cell of the control screen's mode grid. inflate builds item_control, and bind picks
 * out the cell's container, frame, two icons and title by id and hands them to the constructor.
 * getRoot returns the cell's root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;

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

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /** A cell of the control screen's mode grid (item_control). */
    @NonNull
    public static FrameImageAltBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated against parent but not attached, so the returned view is the cell's own root.
        // Attaching afterwards with addView needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_control, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FrameImageAltBinding bind(@NonNull View rootView) {
        // The root is cast to ConstraintLayout first, then cl_container is looked up as a separate
        // child, so rootView and container are two different views here. iconLeft takes iv_edit
        // and iconRight takes iv_icon.
        return new FrameImageAltBinding(
                (ConstraintLayout) rootView,
                RequiredViews.find(rootView, R.id.cl_container),
                RequiredViews.find(rootView, R.id.fl_main),
                RequiredViews.find(rootView, R.id.iv_edit),
                RequiredViews.find(rootView, R.id.iv_icon),
                RequiredViews.find(rootView, R.id.tv_title));
    }
}
