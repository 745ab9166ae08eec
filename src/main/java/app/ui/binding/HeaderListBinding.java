/*
 * Binds a list layout made of a header row, an add button and a RecyclerView. bind walks the
 * required children in a fixed order, each found by id under the root. It builds the binding once
 * all are present, or throws naming the first one that is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class HeaderListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout addButton;
    @NonNull
    public final LinearLayoutCompat headerLayout;
    @NonNull
    public final TextView leftText;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView rightText;
    @NonNull
    public final ConstraintLayout bodyLayout;

    public HeaderListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout addButton,
            @NonNull LinearLayoutCompat headerLayout,
            @NonNull TextView leftText,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView rightText,
            @NonNull ConstraintLayout bodyLayout
    ) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.headerLayout = headerLayout;
        this.leftText = leftText;
        this.recyclerView = recyclerView;
        this.rightText = rightText;
        this.bodyLayout = bodyLayout;
    }

    @NonNull
    public static HeaderListBinding bind(@NonNull android.view.View rootView) {
        // Updated before each lookup so that, when the nested checks fall through, it still holds
        // the id that was searched for last and came back null.
        int id;
        id = R.id.addButton;
        ConstraintLayout addButton = ViewBindings.findChildViewById(rootView, id);
        if (addButton != null) {
            id = R.id.headerLayout;
            LinearLayoutCompat headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout != null) {
                // iv_add and tv_add are required to exist but are not kept in the binding
                id = R.id.iv_add;
                ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
                if (addIcon != null) {
                    id = R.id.leftText;
                    TextView leftText = ViewBindings.findChildViewById(rootView, id);
                    if (leftText != null) {
                        id = R.id.recyclerView;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                        if (recyclerView != null) {
                            id = R.id.rightText;
                            TextView rightText = ViewBindings.findChildViewById(rootView, id);
                            if (rightText != null) {
                                // The root is reused as bodyLayout, so rootView and bodyLayout end
                                // up as the same object. This cast runs before tv_add is checked,
                                // so a root of another class fails with ClassCastException even
                                // when every child exists.
                                ConstraintLayout bodyLayout = (ConstraintLayout) rootView;
                                id = R.id.tv_add;
                                TextView addText = ViewBindings.findChildViewById(rootView, id);
                                if (addText != null) {
                                    // Reached only when all seven lookups returned non-null views.
                                    return new HeaderListBinding(bodyLayout, addButton, headerLayout, leftText, recyclerView, rightText, bodyLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if recyclerView is missing, id was last set to R.id.recyclerView.
        // getResourceName turns that into the id's full resource name, and the message reads
        // "Missing required view with ID: " followed by it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
