package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.rentelio.veldavel.base.tabbar.TabBar;

/**
 * Wraps a TabBar with its bottom bar and divider above a ViewPager2 inside a frame layout root.
 */
public final class TabHostBinding implements ViewBinding {
    @NonNull public final FrameLayout root;
    @NonNull public final TabBar tabBar;
    @NonNull public final LinearLayoutCompat bottomBar;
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

}
