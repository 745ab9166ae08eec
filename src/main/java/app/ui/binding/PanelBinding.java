package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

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
}
