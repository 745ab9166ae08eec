/*
 * Pairs a ConstraintLayout root with one TextView; the caller supplies both to the constructor,
 * since no bind or inflate exists here.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class SimpleTextBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    @NonNull public final TextView label;
    public SimpleTextBinding(@NonNull ConstraintLayout root, @NonNull TextView label) {
        this.root = root;
        this.label = label;
    }
    @Override @NonNull public final View getRoot() { return root; }
}
