/*
 * Binds the main screen layout, activity_main. inflate builds it without a parent and looks up the
 * TabBar, the box around it, a plain View and the ViewPager2 that hosts the pages. The labeled
 * block missingId is the failure path: id is set before each lookup, and the first null breaks out
 * so that the thrown NullPointerException names that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.rentelio.veldavel.R;
import com.rentelio.veldavel.base.tabbar.TabBar;

public final class TabHostBinding implements ViewBinding {
    @NonNull public final FrameLayout root;
    @NonNull public final TabBar tabBar;
    @NonNull public final LinearLayoutCompat bottomBar;
    /**
     * Holds the view with id vStatusBg; it is typed only as View, so callers get only the methods
     * View itself offers.
     */
    @NonNull public final View divider;
    @NonNull public final ViewPager2 viewPager;

    public TabHostBinding(@NonNull FrameLayout root,
                          @NonNull TabBar tabBar,
                          @NonNull LinearLayoutCompat bottomBar,
                          @NonNull View divider,
                          @NonNull ViewPager2 viewPager) {
        this.root = root;
        this.tabBar = tabBar;
        this.bottomBar = bottomBar;
        this.divider = divider;
        this.viewPager = viewPager;
    }

    @Override @NonNull public final View getRoot() { return root; }

    /**
     * Inflates the main screen's layout with no parent; the activity attaches the root itself.
     */
    @NonNull
    public static TabHostBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, root layout attributes that need a parent are not applied. The
        // FrameLayout cast below requires activity_main's root to be a FrameLayout.
        View rootView = inflater.inflate(R.layout.activity_main, null, false);
        int id;
        missingId: {
            id = R.id.tabBar;
            TabBar tabBar = ViewBindings.findChildViewById(rootView, id);
            if (tabBar == null) { break missingId; }
            id = R.id.tabBox;
            LinearLayoutCompat bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) { break missingId; }
            id = R.id.vStatusBg;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) { break missingId; }
            id = R.id.vp2;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) { break missingId; }
            return new TabHostBinding((FrameLayout) rootView, tabBar, bottomBar, divider, viewPager);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
