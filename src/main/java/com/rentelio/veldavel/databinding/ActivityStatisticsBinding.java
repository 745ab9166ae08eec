/*
 * Holds the views of the statistics screen: the root ConstraintLayout, the included title bar's
 * binding and the fragment container.
 */
package com.rentelio.veldavel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import app.ui.binding.TitleBarBinding;

/**
 * The statistics screen (activity_statistics): a title bar over the StatisticsFragment. Made by
 * StatisticsBindingInflater.
 */
public final class ActivityStatisticsBinding implements ViewBinding {
    @NonNull public final ConstraintLayout root;
    /**
     * This is a binding, not a View; its own root view sits inside root.
     */
    @NonNull public final TitleBarBinding titleBar;
    @NonNull public final FragmentContainerView fragmentContainer;

    public ActivityStatisticsBinding(@NonNull ConstraintLayout root, @NonNull TitleBarBinding titleBar,
                                     @NonNull FragmentContainerView fragmentContainer) {
        this.root = root;
        this.titleBar = titleBar;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        // This is the view an activity passes to setContentView.
        return root;
    }
}
