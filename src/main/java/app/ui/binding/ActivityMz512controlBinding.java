/*
 * Holds typed references to the views of the activity_mz512control layout so screen code can reach
 * them without repeated lookups. inflate builds the layout and hands the new root to bind. bind
 * resolves each child by id through RequiredViews.find, wraps the title bar and the two status
 * blocks in their own bindings, and passes everything to the constructor. getRoot then returns the
 * LinearLayoutCompat root for the caller to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;

public final class ActivityMz512controlBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final ConstraintLayout container;
    /**
     * Nested binding built from the view with id title_bar, so the title bar's own children are
     * reached through this object rather than from rootView.
     */
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final ImageButton editButton;
    @NonNull
    public final ImageButton deleteButton;
    @NonNull
    public final ImageButton shareButton;
    @NonNull
    public final ImageButton saveButton;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ImageButton addButton;
    @NonNull
    public final LinearLayoutCompat contentLayout;
    @NonNull
    public final LinearLayoutCompat footerLayout;
    /**
     * leftItem and rightItem share the PowerStatusBinding type and come from ll_status_left and
     * ll_status_right. Because their types match, swapping the two in bind would still compile but
     * put each status on the other side.
     */
    @NonNull
    public final PowerStatusBinding leftItem;
    @NonNull
    public final PowerStatusBinding rightItem;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView titleText;

    public ActivityMz512controlBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull ConstraintLayout container,
            @NonNull TitleBarBinding titleBar,
            @NonNull ImageButton backButton,
            @NonNull ImageButton editButton,
            @NonNull ImageButton deleteButton,
            @NonNull ImageButton shareButton,
            @NonNull ImageButton saveButton,
            @NonNull ImageView iconImage,
            @NonNull ImageButton addButton,
            @NonNull LinearLayoutCompat contentLayout,
            @NonNull LinearLayoutCompat footerLayout,
            @NonNull PowerStatusBinding leftItem,
            @NonNull PowerStatusBinding rightItem,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView titleText
    ) {
        // Only stores the references; no lookup or check happens here, so a binding built by hand
        // holds whatever views the caller passes.
        this.rootView = rootView;
        this.container = container;
        this.titleBar = titleBar;
        this.backButton = backButton;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
        this.shareButton = shareButton;
        this.saveButton = saveButton;
        this.iconImage = iconImage;
        this.addButton = addButton;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /** The MZ512 control screen (activity_mz512control). */
    @NonNull
    public static ActivityMz512controlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMz512controlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build layout params that suit the parent's type.
        // attachToRoot false makes inflate return the layout's own root instead of the parent,
        // which bind needs for its cast.
        View root = inflater.inflate(R.layout.activity_mz512control, parent, false);
        // Attaching by hand keeps the return value as the inflated root. With attachToParent true
        // the parent must be non-null, since addView is called on it directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The six buttons: power off (back), light (edit), touch vibration (share), long vibration
     * (save), level down (delete) and up (add); the swap icon is the icon image.
     */
    @NonNull
    public static ActivityMz512controlBinding bind(@NonNull View rootView) {
        // Java evaluates these arguments left to right, so the root cast runs first and the
        // lookups follow in the listed order. Each call's position must match the constructor's
        // parameter order. The ImageButton slots all share one type, so a swap among them compiles
        // but wires a button to the wrong control.
        return new ActivityMz512controlBinding(
                (LinearLayoutCompat) rootView,
                RequiredViews.find(rootView, R.id.cl_container),
                TitleBarBinding.bind(RequiredViews.find(rootView, R.id.title_bar)),
                RequiredViews.find(rootView, R.id.iv_control_power),
                RequiredViews.find(rootView, R.id.iv_light),
                RequiredViews.find(rootView, R.id.iv_level_reduce),
                RequiredViews.find(rootView, R.id.iv_touch_vibration),
                RequiredViews.find(rootView, R.id.iv_long_vibration),
                RequiredViews.find(rootView, R.id.iv_switch),
                RequiredViews.find(rootView, R.id.iv_level_add),
                RequiredViews.find(rootView, R.id.ll_content),
                RequiredViews.find(rootView, R.id.ll_buttons),
                PowerStatusBinding.bind(RequiredViews.find(rootView, R.id.ll_status_left)),
                PowerStatusBinding.bind(RequiredViews.find(rootView, R.id.ll_status_right)),
                RequiredViews.find(rootView, R.id.rv_mode),
                RequiredViews.find(rootView, R.id.tv_gear));
    }
}
