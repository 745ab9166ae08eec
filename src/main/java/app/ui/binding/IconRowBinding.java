package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a row made of an icon and a label, with a nested layout that holds the buttons.
 */
public final class IconRowBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final LinearLayoutCompat buttonLayout;
    @NonNull
    public final TextView label;

    /**
     * The icon and the label are direct fields, and the button layout is a separate vertical group
     * inside the root.
     */
    public IconRowBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull ImageView icon,
            @NonNull LinearLayoutCompat buttonLayout,
            @NonNull TextView label
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.buttonLayout = buttonLayout;
        this.label = label;
    }

    /**
     * Returns the root row.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
