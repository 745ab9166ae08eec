/*
 * Holds a progress bar with value, unit and hint texts under a ConstraintLayout root. It has no
 * bind or inflate, so a caller finds the views itself and passes them to the constructor, which
 * stores them unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ProgressInfoBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView valueText;
    @NonNull public final TextView unitText;
    @NonNull public final TextView hintText;

    public ProgressInfoBinding(@NonNull ConstraintLayout root,
                               @NonNull ProgressBar progressBar,
                               @NonNull TextView valueText,
                               @NonNull TextView unitText,
                               @NonNull TextView hintText) {
        this.root = root;
        this.progressBar = progressBar;
        this.valueText = valueText;
        this.unitText = unitText;
        this.hintText = hintText;
    }

    /**
     * Returns the ConstraintLayout passed to the constructor.
     */
    @Override @NonNull public final View getRoot() { return root; }
}
