/*
 * Binds a fragment_custom layout by looking up each view under its root with RequiredViews.find,
 * so a missing id stops construction with a NullPointerException that names it. Several fields are
 * aliases of one object: nameText and editNameText are tvTitle, and leftHeader and rightHeader are
 * the HeaderListBinding objects held in leftContent and rightContent. inflate always inflates
 * unattached, adds the view to parent itself only when asked, and then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;

/**
 * One program slot (fragment_custom): its name (tvTitle, also read as nameText and editNameText)
 * with rename, the left and the right side (leftContent / rightContent, also read as leftHeader /
 * rightHeader), and save / run.
 */
public final class FragmentCustomBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final NestedScrollView nestedScrollView;
    @NonNull public final ConstraintLayout clHeader;
    @NonNull public final View rowLeftTitle;
    @NonNull public final View rowRightTitle;
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView nameText;
    @NonNull public final TextView editNameText;
    @NonNull public final LinearLayoutCompat llEditName;
    @NonNull public final HeaderListBinding leftContent;
    @NonNull public final HeaderListBinding rightContent;
    @NonNull public final HeaderListBinding leftHeader;
    @NonNull public final HeaderListBinding rightHeader;
    @NonNull public final TextView saveText;
    @NonNull public final TextView runText;

    private FragmentCustomBinding(@NonNull View rootView) {
        // The root must be a LinearLayoutCompat. Any other root type fails this cast with a
        // ClassCastException before any lookup runs.
        root = (LinearLayoutCompat) rootView;
        nestedScrollView = RequiredViews.find(rootView, R.id.nestedScrollView);
        clHeader = RequiredViews.find(rootView, R.id.cl_header);
        rowLeftTitle = RequiredViews.find(rootView, R.id.row_left_title);
        rowRightTitle = RequiredViews.find(rootView, R.id.row_right_title);
        tvTitle = RequiredViews.find(rootView, R.id.tv_title);
        nameText = tvTitle;
        editNameText = tvTitle;
        llEditName = RequiredViews.find(rootView, R.id.ll_edit_name);
        // Each side's view is passed to HeaderListBinding.bind once. The header fields below reuse
        // these two objects rather than binding the views again.
        leftContent = HeaderListBinding.bind(RequiredViews.find(rootView, R.id.left_content));
        rightContent = HeaderListBinding.bind(RequiredViews.find(rootView, R.id.right_content));
        leftHeader = leftContent;
        rightHeader = rightContent;
        saveText = RequiredViews.find(rootView, R.id.tv_save);
        runText = RequiredViews.find(rootView, R.id.tv_run);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static FragmentCustomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the new view itself rather than parent, and
        // bind needs that view as its root. Attaching happens by hand on the next line.
        View root = inflater.inflate(R.layout.fragment_custom, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static FragmentCustomBinding bind(@NonNull View rootView) {
        return new FragmentCustomBinding(rootView);
    }
}
