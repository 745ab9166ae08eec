/*
 * Binds an item_home card. Unlike the other bindings here, it does its own lookups with
 * ViewBindings.findChildViewById inside a labeled block. id holds the id currently being tried; a
 * null result breaks out of the block, and the resource name of that id then goes into a
 * NullPointerException. When all nine children are present, the constructor is called with them
 * and with the root cast to FrameLayout. inflate creates the view unattached, adds it to parent
 * when asked, and binds it.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

/**
 * One saved pump in the home list: its card, logo, name, status (connected with battery,
 * connecting, offline) and arrow.
 */
public final class ItemHomeBinding implements ViewBinding {
    @NonNull public final FrameLayout root;
    @NonNull public final ConstraintLayout clDevice;
    @NonNull public final ConstraintLayout clMain;
    @NonNull public final ImageView ivArrow;
    @NonNull public final ImageView ivLogo;
    @NonNull public final ImageView ivPower;
    @NonNull public final LinearLayoutCompat llConnect;
    @NonNull public final LinearLayoutCompat llConnecting;
    @NonNull public final LinearLayoutCompat llOffline;
    @NonNull public final TextView tvName;

    /**
     * Public and without checks: it stores whatever views it is given, so the null checks live in
     * bind.
     */
    public ItemHomeBinding(@NonNull FrameLayout root,
                           @NonNull ConstraintLayout clDevice,
                           @NonNull ConstraintLayout clMain,
                           @NonNull ImageView ivArrow,
                           @NonNull ImageView ivLogo,
                           @NonNull ImageView ivPower,
                           @NonNull LinearLayoutCompat llConnect,
                           @NonNull LinearLayoutCompat llConnecting,
                           @NonNull LinearLayoutCompat llOffline,
                           @NonNull TextView tvName) {
        this.root = root;
        this.clDevice = clDevice;
        this.clMain = clMain;
        this.ivArrow = ivArrow;
        this.ivLogo = ivLogo;
        this.ivPower = ivPower;
        this.llConnect = llConnect;
        this.llConnecting = llConnecting;
        this.llOffline = llOffline;
        this.tvName = tvName;
    }

    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static ItemHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Inflating with attachToRoot false returns the item view itself. Passing true would
        // return parent, and bind would then search the wrong root.
        View rootView = inflater.inflate(R.layout.item_home, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static ItemHomeBinding bind(@NonNull View rootView) {
        // id is assigned before each lookup so that, after a break, it still holds the id of the
        // view that was not found.
        int id;
        // The block is left by return when every view exists and by break at the first null. Only
        // the break path reaches the throw below.
        missingId: {
            id = R.id.cl_device;
            ConstraintLayout clDevice = ViewBindings.findChildViewById(rootView, id);
            if (clDevice == null) { break missingId; }
            id = R.id.cl_main;
            ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
            if (clMain == null) { break missingId; }
            id = R.id.iv_arrow;
            ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) { break missingId; }
            id = R.id.iv_logo;
            ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivLogo == null) { break missingId; }
            id = R.id.iv_power;
            ImageView ivPower = ViewBindings.findChildViewById(rootView, id);
            if (ivPower == null) { break missingId; }
            id = R.id.ll_connect;
            LinearLayoutCompat llConnect = ViewBindings.findChildViewById(rootView, id);
            if (llConnect == null) { break missingId; }
            // llConnecting and llOffline are spelled in camel case, unlike the snake_case ids
            // around them, and the lookups use them as they stand.
            id = R.id.llConnecting;
            LinearLayoutCompat llConnecting = ViewBindings.findChildViewById(rootView, id);
            if (llConnecting == null) { break missingId; }
            id = R.id.llOffline;
            LinearLayoutCompat llOffline = ViewBindings.findChildViewById(rootView, id);
            if (llOffline == null) { break missingId; }
            id = R.id.tv_name;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) { break missingId; }
            // This cast throws a ClassCastException if the item's root is some other type. It runs
            // only after all nine lookups have succeeded.
            return new ItemHomeBinding((FrameLayout) rootView, clDevice, clMain, ivArrow, ivLogo, ivPower,
                    llConnect, llConnecting, llOffline, tvName);
        }
        // Example: if iv_logo is absent, id still holds R.id.iv_logo, so the message ends with
        // that id's full resource name in package:id/iv_logo form.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
