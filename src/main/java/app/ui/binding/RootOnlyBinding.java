/*
 * Wraps a layout whose root is the only view needed; bind finds no children and just casts the
 * view.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class RootOnlyBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;

    public RootOnlyBinding(@NonNull LinearLayoutCompat rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static RootOnlyBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the root is not a LinearLayoutCompat.
        return new RootOnlyBinding((LinearLayoutCompat) rootView);
    }
}
