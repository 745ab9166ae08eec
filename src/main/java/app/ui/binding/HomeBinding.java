package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Gathers the home screen views, including a nested title bar and separate left and right power
 * status bindings.
 */
public final class HomeBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final FrameLayout fragmentContainer;
    @NonNull public final TitleBarBinding titleBar;
    @NonNull public final ImageButton buttonOne;
    @NonNull public final ImageButton buttonTwo;
    @NonNull public final ImageButton buttonThree;
    @NonNull public final ImageButton buttonFour;
    @NonNull public final ImageView icon;
    @NonNull public final LinearLayoutCompat leftPanel;
    @NonNull public final LinearLayoutCompat rightPanel;
    /**
     * Left and right are separate bindings, so each side's views are reached only through its own
     * object.
     */
    @NonNull public final PowerStatusBinding powerStatusLeft;
    @NonNull public final PowerStatusBinding powerStatusRight;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView hintText;
    @NonNull public final View divider;

    public HomeBinding(@NonNull LinearLayoutCompat root,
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
                       @NonNull View divider) {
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
    }

    /**
     * Returns the outer linear layout, not contentLayout, so callers attach the full screen.
     */
    @Override @NonNull public final View getRoot() { return root; }

}
