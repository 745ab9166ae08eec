/*
 * Inflates the search screen layout and binds its title bar, help icon, content panel,
 * PulseRadarView, device list and three text labels. Each child is looked up by id under the root
 * inside a labeled block. The first missing one breaks out to a NullPointerException naming it;
 * otherwise the cast root and all views go to the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

import com.rentelio.veldavel.ui.view.PulseRadarView;

public final class RadarPanelBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    /**
     * Wraps the view with id head, so the title bar's children are reached through this nested
     * binding.
     */
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final LinearLayoutCompat panelLayout;
    /**
     * Declared with the app's PulseRadarView type, so the view under pulseRadarView must be that
     * class or a subclass.
     */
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

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates the search screen's layout with no parent; the activity sets it as its content.
     */
    @NonNull
    public static RadarPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so the
        // root's own layout_ attributes are dropped and the returned view is the layout's root.
        View rootView = inflater.inflate(R.layout.activity_search, null, false);
        int id;
        missingId: {
            id = R.id.head;
            View headView = ViewBindings.findChildViewById(rootView, id);
            if (headView == null) { break missingId; }
            // TitleBarBinding.bind runs as soon as head is found, before the later checks, so any
            // exception it throws surfaces ahead of a missing view further down.
            TitleBarBinding titleBar = TitleBarBinding.bind(headView);
            id = R.id.iv_help;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) { break missingId; }
            id = R.id.ll_content_container;
            LinearLayoutCompat panelLayout = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout == null) { break missingId; }
            id = R.id.pulseRadarView;
            PulseRadarView radarView = ViewBindings.findChildViewById(rootView, id);
            if (radarView == null) { break missingId; }
            id = R.id.recyclerView;
            // Stored as listView though its id is recyclerView. Likewise valueText comes from
            // tv_help_tip and iconImage from iv_help.
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) { break missingId; }
            id = R.id.tv_scan_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) { break missingId; }
            id = R.id.tv_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) { break missingId; }
            id = R.id.tv_help_tip;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) { break missingId; }
            return new RadarPanelBinding((LinearLayoutCompat) rootView, titleBar, iconImage, panelLayout, radarView,
                    listView, titleText, subtitleText, valueText);
        }
        // Example: if tv_subtitle is absent, id was last set to R.id.tv_subtitle, so the message
        // ends with that id's full resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
