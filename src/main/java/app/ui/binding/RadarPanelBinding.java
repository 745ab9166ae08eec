package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.ui.view.PulseRadarView;

/**
 * Binding for a panel whose radar view and list share one vertical root layout.
 */
public final class RadarPanelBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final LinearLayoutCompat panelLayout;
    @NonNull
    public final PulseRadarView radarView;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView valueText;

    /**
     * Caller supplies every view; the nested title bar binding must come from an include inside
     * this same root.
     */
    public RadarPanelBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull TitleBarBinding titleBar,
            @NonNull ImageView iconImage,
            @NonNull LinearLayoutCompat panelLayout,
            @NonNull PulseRadarView radarView,
            @NonNull RecyclerView listView,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView valueText
    ) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.iconImage = iconImage;
        this.panelLayout = panelLayout;
        this.radarView = radarView;
        this.listView = listView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
    }

    /**
     * Returns the vertical root that holds the title bar and panel.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
