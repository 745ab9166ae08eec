/*
 * Binds an item_custom row. The constructor casts the root to LinearLayoutCompat and finds each
 * child by id through RequiredViews.find, which throws a NullPointerException naming the first id
 * it cannot find. inflate creates the row unattached, adds it to parent only when attachToParent
 * is true, and binds it.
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

import com.rentelio.veldavel.R;

/** One step of a program (item_custom): delete, mode, level and duration with their arrows. */
public final class ItemCustomBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final ImageView ivDel;
    @NonNull public final TextView tvFun;
    @NonNull public final ImageView ivFunArrow;
    @NonNull public final TextView tvGear;
    @NonNull public final ImageView ivGearArrow;
    @NonNull public final TextView tvTime;
    @NonNull public final ImageView ivTimeArrow;

    /**
     * Lookups run in field order, so when several ids are absent the error names the delete icon
     * first, then the mode, level and time views.
     */
    private ItemCustomBinding(@NonNull View rootView) {
        root = (LinearLayoutCompat) rootView;
        ivDel = RequiredViews.find(rootView, R.id.iv_del);
        tvFun = RequiredViews.find(rootView, R.id.tv_fun);
        ivFunArrow = RequiredViews.find(rootView, R.id.iv_fun_arrow);
        tvGear = RequiredViews.find(rootView, R.id.tv_gear);
        ivGearArrow = RequiredViews.find(rootView, R.id.iv_gear_arrow);
        tvTime = RequiredViews.find(rootView, R.id.tv_time);
        ivTimeArrow = RequiredViews.find(rootView, R.id.iv_time_arrow);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemCustomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the row and not parent, and bind receives
        // the row.
        View root = inflater.inflate(R.layout.item_custom, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemCustomBinding bind(@NonNull View rootView) {
        return new ItemCustomBinding(rootView);
    }
}
