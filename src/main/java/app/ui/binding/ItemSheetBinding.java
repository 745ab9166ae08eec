/*
 * Binds an item_sheet option. The root must be a FrameLayout holding a TextView with id tvTitle;
 * otherwise construction fails with a ClassCastException or with a NullPointerException from
 * RequiredViews.find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;

/** One option of the option sheet (item_sheet). */
public final class ItemSheetBinding implements ViewBinding {
    @NonNull public final FrameLayout root;
    @NonNull public final TextView tvTitle;

    private ItemSheetBinding(@NonNull View rootView) {
        root = (FrameLayout) rootView;
        tvTitle = RequiredViews.find(rootView, R.id.tvTitle);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation returns the option view itself, which bind needs. parent receives
        // it afterwards only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_sheet, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemSheetBinding bind(@NonNull View rootView) {
        return new ItemSheetBinding(rootView);
    }
}
