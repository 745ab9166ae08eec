package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

/**
 * Groups eight linear boxes, a progress bar and a title; getRoot returns rootBox, so rootBox must
 * be the top view of the layout.
 */
public final class PanelBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat rootBox;
    @NonNull public final LinearLayoutCompat secondBox;
    @NonNull public final LinearLayoutCompat thirdBox;
    @NonNull public final LinearLayoutCompat fourthBox;
    @NonNull public final LinearLayoutCompat fifthBox;
    @NonNull public final LinearLayoutCompat sixthBox;
    @NonNull public final LinearLayoutCompat seventhBox;
    @NonNull public final LinearLayoutCompat eighthBox;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView titleText;

    public PanelBinding(@NonNull LinearLayoutCompat rootBox,
                        @NonNull LinearLayoutCompat secondBox,
                        @NonNull LinearLayoutCompat thirdBox,
                        @NonNull LinearLayoutCompat fourthBox,
                        @NonNull LinearLayoutCompat fifthBox,
                        @NonNull LinearLayoutCompat sixthBox,
                        @NonNull LinearLayoutCompat seventhBox,
                        @NonNull LinearLayoutCompat eighthBox,
                        @NonNull ProgressBar progressBar,
                        @NonNull TextView titleText) {
        this.rootBox = rootBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
        this.fifthBox = fifthBox;
        this.sixthBox = sixthBox;
        this.seventhBox = seventhBox;
        this.eighthBox = eighthBox;
        this.progressBar = progressBar;
        this.titleText = titleText;
    }

    /**
     * Callers attach this view; the other boxes are children reached through their own fields.
     */
    @Override @NonNull public final View getRoot() { return rootBox; }

    /**
     * Inflates the Mine tab's layout into {@code parent}, attached only when {@code attachToParent}.
     */
    @NonNull
    public static PanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                       boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        int id;
        missingId: {
            id = R.id.ll_check_update;
            LinearLayoutCompat secondBox = ViewBindings.findChildViewById(rootView, id);
            if (secondBox == null) { break missingId; }
            id = R.id.ll_privacy;
            LinearLayoutCompat thirdBox = ViewBindings.findChildViewById(rootView, id);
            if (thirdBox == null) { break missingId; }
            id = R.id.ll_help;
            LinearLayoutCompat fourthBox = ViewBindings.findChildViewById(rootView, id);
            if (fourthBox == null) { break missingId; }
            id = R.id.ll_agreement;
            LinearLayoutCompat fifthBox = ViewBindings.findChildViewById(rootView, id);
            if (fifthBox == null) { break missingId; }
            id = R.id.ll_list;
            LinearLayoutCompat sixthBox = ViewBindings.findChildViewById(rootView, id);
            if (sixthBox == null) { break missingId; }
            id = R.id.ll_setting;
            LinearLayoutCompat seventhBox = ViewBindings.findChildViewById(rootView, id);
            if (seventhBox == null) { break missingId; }
            id = R.id.ll_share;
            LinearLayoutCompat eighthBox = ViewBindings.findChildViewById(rootView, id);
            if (eighthBox == null) { break missingId; }
            id = R.id.pb_checkupdating;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) { break missingId; }
            id = R.id.tv_version;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) { break missingId; }
            return new PanelBinding((LinearLayoutCompat) rootView, secondBox, thirdBox, fourthBox, fifthBox,
                    sixthBox, seventhBox, eighthBox, progressBar, titleText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
