/*
 * Binds the custom programs layout, activity_custom. inflate creates it without a parent, looks up
 * the title bar, tab row, right panel, three tab texts and the ViewPager2, and passes them to the
 * constructor. The constructor stores each view under a general name and under its layout-id name.
 * As a result, head and titleBar, llTab and leftPanel, tvCustom1 to tvCustom3 and titleText,
 * subtitleText and valueText, and vp2 and viewPager are pairs of the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.rentelio.veldavel.R;

public final class PagerBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final TitleBarBinding titleBar;
    @NonNull public final LinearLayoutCompat leftPanel;
    @NonNull public final LinearLayoutCompat rightPanel;
    @NonNull public final TextView titleText;
    @NonNull public final TextView subtitleText;
    @NonNull public final TextView valueText;
    @NonNull public final ViewPager2 viewPager;
    /** The custom programs screen (activity_custom) reads the same views by its layout's ids. */
    @NonNull public final TitleBarBinding head;
    @NonNull public final LinearLayoutCompat llTab;
    @NonNull public final TextView tvCustom1;
    @NonNull public final TextView tvCustom2;
    @NonNull public final TextView tvCustom3;
    @NonNull public final ViewPager2 vp2;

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
        // These assignments reuse the parameters above, so a change made through either name
        // reaches the same view.
        this.head = titleBar;
        this.llTab = leftPanel;
        this.tvCustom1 = titleText;
        this.tvCustom2 = subtitleText;
        this.tvCustom3 = valueText;
        this.vp2 = viewPager;
    }

    /** The custom programs screen: the tab row of the three program slots over their pages. */
    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_custom, null, false);
        // The order of lookups carries the mapping: right_panel fills rightPanel, tv_custom1 fills
        // titleText, tv_custom2 fills subtitleText and tv_custom3 fills valueText. Reordering them
        // would silently swap views of the same type. The cast requires activity_custom's root to
        // be a LinearLayoutCompat.
        return new PagerBinding((LinearLayoutCompat) rootView,
                TitleBarBinding.bind(RequiredViews.find(rootView, R.id.head)),
                RequiredViews.find(rootView, R.id.ll_tab),
                RequiredViews.find(rootView, R.id.right_panel),
                RequiredViews.find(rootView, R.id.tv_custom1),
                RequiredViews.find(rootView, R.id.tv_custom2),
                RequiredViews.find(rootView, R.id.tv_custom3),
                RequiredViews.find(rootView, R.id.vp2));
    }

    @Override @NonNull public final View getRoot() { return root; }
}
