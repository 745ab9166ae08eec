/*
 * Holds every view of the DB6030 control layout as a final field under two sets of names: the
 * layout-id names passed to the constructor, and role names that the constructor points at those
 * same objects. Most views arrive already looked up. Only the content box and the ring container
 * are found here, through RequiredViews.find on the root, so building the binding throws a
 * NullPointerException naming the id if either is absent. inflate hands all the work to
 * ActivityDb6030controlBindingInflater, and getRoot returns the outer LinearLayoutCompat.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;
import com.rentelio.veldavel.ui.activity.control.ActivityDb6030controlBindingInflater;

/**
 * The DB6030 control screen (activity_db6030control): top bar (back, name, menu), left / right tabs,
 * the ring with each side's level and pause label, time and battery, level - and +, the mode grid
 * and the bottom bar (start / pause, power off, records, light). ActivityDb6030controlBindingInflater
 * looks the views up and calls the constructor; the screen and its helpers read the same views under
 * their own names, set here.
 */
public final class ActivityDb6030controlBinding implements ViewBinding {
    /**
     * The outer layout. getRoot returns it, and the constructor's two lookups by id search beneath
     * it.
     */
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final ConstraintLayout clBottomBar;
    @NonNull public final ConstraintLayout clContent;
    @NonNull public final ConstraintLayout clTab;
    @NonNull public final ImageView ivLevelAdd;
    @NonNull public final ImageView ivLevelReduce;
    @NonNull public final ImageView ivLight;
    @NonNull public final ImageView ivPower;
    /**
     * Stored again as both btnMenu and anchorView, so the menu button and the popup anchor are one
     * view.
     */
    @NonNull public final ImageView ivRightMore;
    @NonNull public final ImageView ivStartStop;
    @NonNull public final ImageView ivStatusBg;
    /**
     * llConnecting is also stored as layoutConnecting and primaryView, and llOffline as
     * layoutDisconnected and secondaryView, so a visibility or alpha change made through any of
     * those names acts on one shared view.
     */
    @NonNull public final LinearLayoutCompat llConnecting;
    @NonNull public final LinearLayoutCompat llOffline;
    @NonNull public final LinearLayoutCompat llRecord;
    @NonNull public final LinearLayoutCompat llStartStop;
    @NonNull public final LinearLayoutCompat llStatusLeft;
    @NonNull public final LinearLayoutCompat llStatusRight;
    @NonNull public final LinearLayoutCompat llStop;
    @NonNull public final LinearLayoutCompat llTabL;
    @NonNull public final LinearLayoutCompat llTabR;
    @NonNull public final NestedScrollView nestedScrollView;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final RelativeLayout rlLeftBox;
    @NonNull public final RelativeLayout rlMainBox;
    @NonNull public final TextView tvConnecting;
    /**
     * tvLeftLevel and tvRightLevel are read elsewhere as leftStrengthText and rightStrengthText;
     * tvLeftStop and tvRightStop become leftPauseIcon and rightPauseIcon.
     */
    @NonNull public final TextView tvLeftLevel;
    @NonNull public final TextView tvLeftStop;
    @NonNull public final TextView tvLevelTitle;
    @NonNull public final TextView tvName;
    @NonNull public final TextView tvRightLevel;
    @NonNull public final TextView tvRightStop;
    @NonNull public final TextView tvStartStop;
    @NonNull public final TextView tvTime;

    /** Top bar, bottom bar, back (the back box), menu and the popup's anchor (the menu icon). */
    @NonNull public final View topBar;
    /**
     * bottomBar and leftIndicator both hold clBottomBar, and topBar holds rlMainBox.
     */
    @NonNull public final View bottomBar;
    @NonNull public final View btnBack;
    @NonNull public final View btnMenu;
    @NonNull public final View anchorView;
    /** Level + and - (DB6030ClickListener 1 raises, 12 lowers; a long press opens the level picker). */
    @NonNull public final View btnLeftGear;
    /**
     * btnLeftGear holds ivLevelAdd, the plus icon, and this field holds ivLevelReduce, the minus
     * icon. Left and right in these two names do not refer to the left and right sides.
     */
    @NonNull public final View btnRightGear;
    /** Start / pause, power off, records (statistics). */
    @NonNull public final View btnPreset;
    @NonNull public final View btnOption;
    @NonNull public final View btnMore;
    /**
     * The text of the start / pause box (tvStartStop), whose icon is held as overlay.
     */
    @NonNull public final TextView tvStartText;
    /** The start / pause icon, which blinks while the side is paused. */
    @NonNull public final View overlay;
    @NonNull public final TextView deviceNameText;
    /** The connecting text, which also counts the reconnect attempts. */
    @NonNull public final TextView statusText;
    @NonNull public final View layoutConnecting;
    @NonNull public final View layoutDisconnected;
    /** The connecting and offline panels, hidden when the pump is switched off. */
    @NonNull public final View primaryView;
    @NonNull public final View secondaryView;
    /** The content and the bottom bar, dimmed while the pump is not connected. */
    @NonNull public final View layoutMain;
    /**
     * Points at clBottomBar, the same object as bottomBar, not at a view of the left tab.
     */
    @NonNull public final View leftIndicator;
    /**
     * leftSideBtn and rightSideBtn are the two tabs, llTabL and llTabR.
     */
    @NonNull public final View leftSideBtn;
    @NonNull public final View rightSideBtn;
    /** The ring area, the ring and each side's status in it. */
    @NonNull public final View ringArea;
    @NonNull public final View ringContainer;
    @NonNull public final View ringLeft;
    @NonNull public final View ringRight;
    @NonNull public final TextView leftStrengthText;
    @NonNull public final TextView rightStrengthText;
    /**
     * Typed View but holding the TextViews tvLeftStop and tvRightStop, so callers reaching them by
     * these names get only View methods.
     */
    @NonNull public final View leftPauseIcon;
    @NonNull public final View rightPauseIcon;
    /**
     * sideTitle is tvLevelTitle and timeText is tvTime.
     */
    @NonNull public final TextView sideTitle;
    @NonNull public final TextView timeText;

    /**
     * Stores each view under its layout name and then under its role name. Because the fields are
     * final, which view a role name means is fixed once the binding is built. All arguments must
     * come from one inflated activity_db6030control layout, because root is then searched for the
     * two views that are not passed in.
     */
    public ActivityDb6030controlBinding(@NonNull LinearLayoutCompat root, @NonNull ConstraintLayout clBottomBar,
            @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clTab, @NonNull ImageView ivLevelAdd,
            @NonNull ImageView ivLevelReduce, @NonNull ImageView ivLight, @NonNull ImageView ivPower,
            @NonNull ImageView ivRightMore, @NonNull ImageView ivStartStop, @NonNull ImageView ivStatusBg,
            @NonNull LinearLayoutCompat llConnecting, @NonNull LinearLayoutCompat llOffline,
            @NonNull LinearLayoutCompat llRecord, @NonNull LinearLayoutCompat llStartStop,
            @NonNull LinearLayoutCompat llStatusLeft, @NonNull LinearLayoutCompat llStatusRight,
            @NonNull LinearLayoutCompat llStop, @NonNull LinearLayoutCompat llTabL, @NonNull LinearLayoutCompat llTabR,
            @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView recyclerView,
            @NonNull RelativeLayout rlLeftBox, @NonNull RelativeLayout rlMainBox, @NonNull TextView tvConnecting,
            @NonNull TextView tvLeftLevel, @NonNull TextView tvLeftStop, @NonNull TextView tvLevelTitle,
            @NonNull TextView tvName, @NonNull TextView tvRightLevel, @NonNull TextView tvRightStop,
            @NonNull TextView tvStartStop, @NonNull TextView tvTime) {
        // The layout-named fields come first. The aliases below read the parameters rather than
        // these fields, so the order of the two blocks does not change the result.
        this.root = root;
        this.clBottomBar = clBottomBar;
        this.clContent = clContent;
        this.clTab = clTab;
        this.ivLevelAdd = ivLevelAdd;
        this.ivLevelReduce = ivLevelReduce;
        this.ivLight = ivLight;
        this.ivPower = ivPower;
        this.ivRightMore = ivRightMore;
        this.ivStartStop = ivStartStop;
        this.ivStatusBg = ivStatusBg;
        this.llConnecting = llConnecting;
        this.llOffline = llOffline;
        this.llRecord = llRecord;
        this.llStartStop = llStartStop;
        this.llStatusLeft = llStatusLeft;
        this.llStatusRight = llStatusRight;
        this.llStop = llStop;
        this.llTabL = llTabL;
        this.llTabR = llTabR;
        this.nestedScrollView = nestedScrollView;
        this.recyclerView = recyclerView;
        this.rlLeftBox = rlLeftBox;
        this.rlMainBox = rlMainBox;
        this.tvConnecting = tvConnecting;
        this.tvLeftLevel = tvLeftLevel;
        this.tvLeftStop = tvLeftStop;
        this.tvLevelTitle = tvLevelTitle;
        this.tvName = tvName;
        this.tvRightLevel = tvRightLevel;
        this.tvRightStop = tvRightStop;
        this.tvStartStop = tvStartStop;
        this.tvTime = tvTime;
        // Role aliases: no views are created here, and each name below refers to an object already
        // stored above.
        topBar = rlMainBox;
        bottomBar = clBottomBar;
        btnBack = rlLeftBox;
        btnMenu = ivRightMore;
        anchorView = ivRightMore;
        btnLeftGear = ivLevelAdd;
        btnRightGear = ivLevelReduce;
        btnPreset = llStartStop;
        btnOption = llStop;
        btnMore = llRecord;
        tvStartText = tvStartStop;
        overlay = ivStartStop;
        deviceNameText = tvName;
        statusText = tvConnecting;
        layoutConnecting = llConnecting;
        layoutDisconnected = llOffline;
        primaryView = llConnecting;
        secondaryView = llOffline;
        // ll_content_main and cl_start_two are not constructor arguments, so they are looked up
        // under root. A layout without either one makes the constructor throw a
        // NullPointerException from RequiredViews.find that names the missing id.
        layoutMain = RequiredViews.find(root, R.id.ll_content_main);
        leftIndicator = clBottomBar;
        leftSideBtn = llTabL;
        rightSideBtn = llTabR;
        ringArea = clContent;
        ringContainer = RequiredViews.find(root, R.id.cl_start_two);
        ringLeft = llStatusLeft;
        ringRight = llStatusRight;
        leftStrengthText = tvLeftLevel;
        rightStrengthText = tvRightLevel;
        leftPauseIcon = tvLeftStop;
        rightPauseIcon = tvRightStop;
        sideTitle = tvLevelTitle;
        timeText = tvTime;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the root that was passed in, the top of every view held here.
        return root;
    }

    @NonNull
    public static ActivityDb6030controlBinding inflate(@NonNull LayoutInflater inflater) {
        // Unlike the other bindings in this package, it takes no parent or attach flag; the call
        // is delegated to ActivityDb6030controlBindingInflater.INSTANCE.
        return ActivityDb6030controlBindingInflater.INSTANCE.invoke(inflater);
    }
}
