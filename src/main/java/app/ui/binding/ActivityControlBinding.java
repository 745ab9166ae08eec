/*
 * Holds typed references to the views of the activity_control layout, so callers read fields
 * instead of searching the view tree. inflate builds the layout detached, optionally adds its root
 * to a parent, and hands that root to bind. bind looks up each child by id and wraps the title bar
 * and both status panels in their own bindings. The constructor stores each view under a general
 * name and again under an id-based alias, so both names of a pair refer to the same object and a
 * change made through one is seen through the other.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

/**
 * Implements ViewBinding so that getRoot exposes the outer LinearLayoutCompat, the single view a
 * caller places on screen.
 */
public final class ActivityControlBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final FrameLayout fragmentContainer;
    /**
     * Built by TitleBarBinding.bind, so the title bar's own required children are checked there,
     * and a missing one throws from that call.
     */
    @NonNull public final TitleBarBinding titleBar;
    @NonNull public final ImageButton buttonOne;
    @NonNull public final ImageButton buttonTwo;
    @NonNull public final ImageButton buttonThree;
    @NonNull public final ImageButton buttonFour;
    @NonNull public final ImageView icon;
    @NonNull public final LinearLayoutCompat leftPanel;
    @NonNull public final LinearLayoutCompat rightPanel;
    /**
     * Both sides use the same include layout, so each side is a separate PowerStatusBinding over
     * its own include root; lookups inside each search only under that root, which keeps the
     * shared ids apart.
     */
    @NonNull public final PowerStatusBinding powerStatusLeft;
    @NonNull public final PowerStatusBinding powerStatusRight;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView hintText;
    @NonNull public final View divider;
    /**
     * The same views under the names of their ids in activity_control, as ControlActivity reads
     * them; its helpers read the names above.
     */
    @NonNull public final ConstraintLayout llContent;
    /**
     * Set in the constructor as ivGearDown = buttonOne, ivPlay = buttonTwo, ivGearUp =
     * buttonThree, ivPower = buttonFour.
     */
    @NonNull public final ImageButton ivGearDown, ivPlay, ivGearUp, ivPower;
    /**
     * llGear is leftPanel and llButtons is rightPanel; llStatusLeft and llStatusRight hold the
     * same two PowerStatusBinding objects, not new ones.
     */
    @NonNull public final LinearLayoutCompat llGear, llButtons;
    @NonNull public final PowerStatusBinding llStatusLeft, llStatusRight;
    @NonNull public final RecyclerView rvMode;
    @NonNull public final TextView tvGear;
    /** The panel of the mode grid and the buttons, the record button and its label. */
    @NonNull public final LinearLayoutCompat llBottom;
    @NonNull public final ImageView ivExtra;
    @NonNull public final TextView tvExtra;

    public ActivityControlBinding(@NonNull LinearLayoutCompat root,
                       @NonNull ConstraintLayout contentLayout,
                       @NonNull FrameLayout fragmentContainer,
                       @NonNull TitleBarBinding titleBar,
                       @NonNull ImageButton buttonOne,
                       @NonNull ImageButton buttonTwo,
                       @NonNull ImageButton buttonThree,
                       @NonNull ImageButton buttonFour,
                       @NonNull ImageView icon,
                       @NonNull LinearLayoutCompat leftPanel,
                       @NonNull LinearLayoutCompat rightPanel,
                       @NonNull PowerStatusBinding powerStatusLeft,
                       @NonNull PowerStatusBinding powerStatusRight,
                       @NonNull RecyclerView recyclerView,
                       @NonNull TextView hintText,
                       @NonNull View divider,
                       @NonNull LinearLayoutCompat llBottom,
                       @NonNull ImageView ivExtra,
                       @NonNull TextView tvExtra) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.fragmentContainer = fragmentContainer;
        this.titleBar = titleBar;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.buttonFour = buttonFour;
        this.icon = icon;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.powerStatusLeft = powerStatusLeft;
        this.powerStatusRight = powerStatusRight;
        this.recyclerView = recyclerView;
        this.hintText = hintText;
        this.divider = divider;
        // The aliases reuse the constructor's parameters and have none of their own, so each alias
        // always equals its primary field; llBottom, ivExtra and tvExtra have parameters but no
        // alias.
        this.llContent = contentLayout;
        this.ivGearDown = buttonOne;
        this.ivPlay = buttonTwo;
        this.ivGearUp = buttonThree;
        this.ivPower = buttonFour;
        this.llGear = leftPanel;
        this.llButtons = rightPanel;
        this.llStatusLeft = powerStatusLeft;
        this.llStatusRight = powerStatusRight;
        this.rvMode = recyclerView;
        this.tvGear = hintText;
        this.llBottom = llBottom;
        this.ivExtra = ivExtra;
        this.tvExtra = tvExtra;
    }

    /**
     * Returns the LinearLayoutCompat root, which every other view of this binding sits under.
     */
    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static ActivityControlBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means root layout attributes that need a parent to resolve are not
        // applied, and the view is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view afterwards, so bind receives
        // the layout's own root; passing true to inflate would return the parent instead, and the
        // cast in bind would then fail.
        View root = inflater.inflate(R.layout.activity_control, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /** The views of activity_control; each side is an include_control_status. */
    @NonNull
    public static ActivityControlBinding bind(@NonNull View rootView) {
        // Arguments are positional and several share a type, so a swap would still compile; for
        // example fl_switch fills fragmentContainer, iv_switch fills icon and iv_control_power
        // fills buttonFour. The cast requires rootView to be the LinearLayoutCompat root itself,
        // otherwise it throws ClassCastException.
        return new ActivityControlBinding(
                (LinearLayoutCompat) rootView,
                RequiredViews.find(rootView, R.id.cl_content),
                RequiredViews.find(rootView, R.id.fl_switch),
                TitleBarBinding.bind(RequiredViews.find(rootView, R.id.title_bar)),
                RequiredViews.find(rootView, R.id.iv_gear_down),
                RequiredViews.find(rootView, R.id.iv_play),
                RequiredViews.find(rootView, R.id.iv_gear_up),
                RequiredViews.find(rootView, R.id.iv_control_power),
                RequiredViews.find(rootView, R.id.iv_switch),
                RequiredViews.find(rootView, R.id.ll_gear),
                RequiredViews.find(rootView, R.id.ll_buttons),
                PowerStatusBinding.bind(RequiredViews.find(rootView, R.id.ll_status_left)),
                PowerStatusBinding.bind(RequiredViews.find(rootView, R.id.ll_status_right)),
                RequiredViews.find(rootView, R.id.rv_mode),
                RequiredViews.find(rootView, R.id.tv_gear),
                RequiredViews.find(rootView, R.id.v_divider),
                RequiredViews.find(rootView, R.id.ll_bottom),
                RequiredViews.find(rootView, R.id.iv_extra),
                RequiredViews.find(rootView, R.id.tv_extra));
    }
}
