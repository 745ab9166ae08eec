package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Gathers a nested title bar, two side panels, three texts and a ViewPager2 into one screen
 * binding.
 */
public final class PagerBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final TitleBarBinding titleBar;
    @NonNull public final LinearLayoutCompat leftPanel;
    @NonNull public final LinearLayoutCompat rightPanel;
    @NonNull public final TextView titleText;
    @NonNull public final TextView subtitleText;
    @NonNull public final TextView valueText;
    @NonNull public final ViewPager2 viewPager;

    public PagerBinding(@NonNull LinearLayoutCompat root,
                        @NonNull TitleBarBinding titleBar,
                        @NonNull LinearLayoutCompat leftPanel,
                        @NonNull LinearLayoutCompat rightPanel,
                        @NonNull TextView titleText,
                        @NonNull TextView subtitleText,
                        @NonNull TextView valueText,
                        @NonNull ViewPager2 viewPager) {
        this.root = root;
        this.titleBar = titleBar;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.viewPager = viewPager;
    }

    @Override @NonNull public final View getRoot() { return root; }
}
