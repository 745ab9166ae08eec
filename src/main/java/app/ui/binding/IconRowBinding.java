/*
 * Inflates and binds one row of the pump picker: the row root, a check icon, the device area and
 * its alias label. Lookups run inside a labeled block, and any missing view breaks out of it to
 * the throw with id still holding the failed id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class IconRowBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final LinearLayoutCompat buttonLayout;
    @NonNull
    public final TextView label;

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

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates one row of the pump picker ({@code R.layout.item_device_select}) into {@code parent},
     * attached only when {@code attachToParent}.
     */
    @NonNull
    public static IconRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.item_device_select, parent, false);
        if (attachToParent) {
            // The row is attached before its children are checked, so if a lookup then fails the
            // incomplete row is already in parent. A null parent with attachToParent true fails
            // here with NullPointerException.
            parent.addView(rootView);
        }
        int id;
        missingId: {
            id = R.id.iv_check;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) { break missingId; }
            id = R.id.ll_device;
            LinearLayoutCompat buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) { break missingId; }
            id = R.id.tv_alias;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) { break missingId; }
            // icon comes from iv_check, buttonLayout from ll_device and label from tv_alias. The
            // root must be a LinearLayoutCompat or this cast throws.
            return new IconRowBinding((LinearLayoutCompat) rootView, icon, buttonLayout, label);
        }
        // Example: a row without tv_alias leaves id at R.id.tv_alias, so the message ends with
        // that id's full resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
