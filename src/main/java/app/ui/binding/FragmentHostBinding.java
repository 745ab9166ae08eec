/*
 * Holds the ConstraintLayout root of a screen together with its title bar binding and the
 * FragmentContainerView that hosts its fragments.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentHostBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final FragmentContainerView fragmentContainer;

    /**
     * No inflate or bind exists here, so the caller finds these views and builds the nested title
     * bar binding before calling this constructor.
     */
    public FragmentHostBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TitleBarBinding titleBar,
            @NonNull FragmentContainerView fragmentContainer
    ) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
