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

import com.rentelio.veldavel.ui.activity.control.BindingInflater;

/**
 * The AMT control screen (layout activity_amtcontrol). BindingInflater looks its views up and hands
 * them to the constructor in the layout's order; the fields carry the names the screen's code reads.
 * Each button is the view whose job matches the click action the screen gives it (AmtControlClickListener):
 * ivMenu is the back box (action 0 closes the screen), btnStart the menu icon (4), btnStrength
 * start/pause (1), btnLeftStrength power off (2), btnRightStrength the statistics shortcut (3),
 * btnAdd the level-down button (10) and btnSub the level-up button (11).
 */
public final class ActivityAmtcontrolBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final RelativeLayout topBar;
    @NonNull public final RelativeLayout ivMenu;
    @NonNull public final ImageView btnStart;
    /** The menu drops down from its icon. */
    @NonNull public final ImageView menuAnchor;
    @NonNull public final TextView tvName;
    @NonNull public final TextView deviceNameText;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final ImageView circleLayout;
    @NonNull public final LinearLayoutCompat ivLeftIndicator;
    @NonNull public final LinearLayoutCompat ivBothIndicator;
    @NonNull public final LinearLayoutCompat ivRightIndicator;
    @NonNull public final TextView tvLeftStrength;
    @NonNull public final TextView tvStrength;
    @NonNull public final TextView tvRightStrength;
    @NonNull public final TextView tvTime;
    @NonNull public final ImageView ivPower;
    @NonNull public final TextView pauseIndicator;
    @NonNull public final LinearLayoutCompat connectingLayout;
    @NonNull public final LinearLayoutCompat disconnectedLayout;
    @NonNull public final TextView tvConnectStatus;
    @NonNull public final TextView statusText;
    @NonNull public final ImageView btnAdd;
    @NonNull public final ImageView btnSub;
    @NonNull public final ConstraintLayout controlPanel;
    @NonNull public final LinearLayoutCompat btnLeft;
    @NonNull public final LinearLayoutCompat btnRight;
    @NonNull public final LinearLayoutCompat btnBoth;
    @NonNull public final NestedScrollView modeLayout;
    @NonNull public final RecyclerView rvMode;
    @NonNull public final ConstraintLayout bottomBar;
    @NonNull public final LinearLayoutCompat btnStrength;
    @NonNull public final ImageView ivStart;
    /** The start/pause icon, which blinks while the pump is paused. */
    @NonNull public final ImageView breathView;
    @NonNull public final ImageView overlay;
    @NonNull public final TextView tvStart;
    @NonNull public final LinearLayoutCompat btnLeftStrength;
    @NonNull public final LinearLayoutCompat btnRightStrength;
    @NonNull public final LinearLayoutCompat btnMute;
    @NonNull public final ImageView ivMute;
    @NonNull public final TextView tvMute;

    /**
     * Several fields hold one view: btnStart and menuAnchor, tvName and deviceNameText,
     * tvConnectStatus and statusText, and ivStart, breathView and overlay. Anything set through
     * one name, such as an image, alpha or animation, also shows through the others.
     */
    public ActivityAmtcontrolBinding(@NonNull LinearLayoutCompat root, @NonNull ConstraintLayout clBottomBar,
                          @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clTab,
                          @NonNull ImageView ivLevelAdd, @NonNull ImageView ivLevelReduce, @NonNull ImageView ivMute,
                          @NonNull ImageView ivPower, @NonNull ImageView ivRightMore, @NonNull ImageView ivStartStop,
                          @NonNull ImageView ivStatusBg, @NonNull LinearLayoutCompat llConnecting,
                          @NonNull LinearLayoutCompat llMute, @NonNull LinearLayoutCompat llOffline,
                          @NonNull LinearLayoutCompat llRecord, @NonNull LinearLayoutCompat llStartStop,
                          @NonNull LinearLayoutCompat llStatusLeft, @NonNull LinearLayoutCompat llStatusOne,
                          @NonNull LinearLayoutCompat llStatusRight, @NonNull LinearLayoutCompat llStop,
                          @NonNull LinearLayoutCompat llTabL, @NonNull LinearLayoutCompat llTabR,
                          @NonNull LinearLayoutCompat llTabRl, @NonNull NestedScrollView nestedScrollView,
                          @NonNull RecyclerView recyclerView, @NonNull RelativeLayout rlLeftBox,
                          @NonNull RelativeLayout rlMainBox, @NonNull TextView tvConnecting,
                          @NonNull TextView tvLeftLevel, @NonNull TextView tvMuteEnable, @NonNull TextView tvName,
                          @NonNull TextView tvOneLevel, @NonNull TextView tvRightLevel,
                          @NonNull TextView tvStartStop, @NonNull TextView tvStop, @NonNull TextView tvTime) {
        this.root = root;
        // topBar is the whole title row; ivMenu is only its left box, the tap target that closes
        // the screen.
        this.topBar = rlMainBox;
        this.ivMenu = rlLeftBox;
        this.btnStart = ivRightMore;
        this.menuAnchor = ivRightMore;
        this.tvName = tvName;
        this.deviceNameText = tvName;
        this.contentLayout = clContent;
        this.circleLayout = ivStatusBg;
        this.ivLeftIndicator = llStatusLeft;
        this.ivBothIndicator = llStatusOne;
        this.ivRightIndicator = llStatusRight;
        this.tvLeftStrength = tvLeftLevel;
        this.tvStrength = tvOneLevel;
        this.tvRightStrength = tvRightLevel;
        this.tvTime = tvTime;
        this.ivPower = ivPower;
        this.pauseIndicator = tvStop;
        this.connectingLayout = llConnecting;
        this.disconnectedLayout = llOffline;
        this.tvConnectStatus = tvConnecting;
        this.statusText = tvConnecting;
        this.btnAdd = ivLevelReduce;
        this.btnSub = ivLevelAdd;
        this.controlPanel = clTab;
        this.btnLeft = llTabL;
        this.btnRight = llTabR;
        this.btnBoth = llTabRl;
        this.modeLayout = nestedScrollView;
        this.rvMode = recyclerView;
        this.bottomBar = clBottomBar;
        this.btnStrength = llStartStop;
        this.ivStart = ivStartStop;
        this.breathView = ivStartStop;
        this.overlay = ivStartStop;
        this.tvStart = tvStartStop;
        this.btnLeftStrength = llStop;
        this.btnRightStrength = llRecord;
        this.btnMute = llMute;
        this.ivMute = ivMute;
        this.tvMute = tvMuteEnable;
    }

    /**
     * Typed as LinearLayoutCompat, so callers get the root without a cast.
     */
    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return root;
    }

    @NonNull
    public static ActivityAmtcontrolBinding inflate(@NonNull LayoutInflater inflater) {
        // BindingInflater passes the views by position. Many parameters share a type, so a changed
        // order still compiles but binds the wrong views; keep both orders in step.
        return BindingInflater.INSTANCE.invoke(inflater);
    }
}
