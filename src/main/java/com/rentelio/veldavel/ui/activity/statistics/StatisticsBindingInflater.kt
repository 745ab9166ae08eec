/*
 * Builds the statistics screen's view binding by hand from the activity_statistics layout and is
 * the inflater function that StatisticsActivity passes to BaseActivity. Each required child is
 * looked up by ID, and a missing one stops inflation at once with a NullPointerException naming
 * the resource, so a layout without that view fails here rather than later.
 */
package com.rentelio.veldavel.ui.activity.statistics

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBindings
import com.rentelio.veldavel.R
import com.rentelio.veldavel.databinding.ActivityStatisticsBinding
import app.ui.binding.TitleBarBinding

object StatisticsBindingInflater : Function1<LayoutInflater, ActivityStatisticsBinding> {
    override fun invoke(inflater: LayoutInflater): ActivityStatisticsBinding {
        // Inflated with no parent and not attached, so the binding owns a detached tree.
        val rootView = inflater.inflate(R.layout.activity_statistics, null, false)
        val titleBar = run {
            var missingId = R.id.head
            ViewBindings.findChildViewById<View>(rootView, missingId)?.let { view ->
                return@run TitleBarBinding.bind(view)
            }
            val resourceName = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Throws ClassCastException if the layout's root is anything other than a
        // ConstraintLayout.
        val root = rootView as ConstraintLayout
        val fragmentContainer = run {
            var missingId = R.id.myFragment
            ViewBindings.findChildViewById<FragmentContainerView>(rootView, missingId)?.let { view ->
                return@run view
            }
            val resourceName = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Argument order must match the binding constructor: root, title bar, then fragment
        // container.
        return ActivityStatisticsBinding(root, titleBar, fragmentContainer)
    }
}
