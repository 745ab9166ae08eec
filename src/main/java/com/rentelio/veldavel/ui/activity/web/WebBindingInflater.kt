/*
 * Assembles the WebActivity binding from the activity_web layout, resolving the title bar,
 * swipe-refresh layout and WebView by ID. As in the statistics inflater, a missing view stops
 * inflation with a NullPointerException that names the resource, so layout and binding must keep
 * the same IDs.
 */
package com.rentelio.veldavel.ui.activity.web

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import com.rentelio.veldavel.R
import app.ui.binding.TitleBarBinding
import app.ui.binding.WebRefreshBinding

object WebBindingInflater : Function1<LayoutInflater, WebRefreshBinding> {
    override fun invoke(inflater: LayoutInflater): WebRefreshBinding {
        val rootView = inflater.inflate(R.layout.activity_web, null, false)
        val titleBar = run {
            var missingId = R.id.head
            ViewBindings.findChildViewById<View>(rootView, missingId)?.let { view ->
                return@run TitleBarBinding.bind(view)
            }
            val resourceName = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Throws ClassCastException unless the layout root is a LinearLayoutCompat.
        val root = rootView as LinearLayoutCompat
        val refreshLayout = run {
            var missingId = R.id.swipeRefreshLayout
            ViewBindings.findChildViewById<SwipeRefreshLayout>(rootView, missingId)?.let { view ->
                return@run view
            }
            val resourceName = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The lookup searches the descendants of each child of the root, so the WebView can sit
        // nested inside the refresh layout.
        val webView = run {
            var missingId = R.id.webView
            ViewBindings.findChildViewById<WebView>(rootView, missingId)?.let { view ->
                return@run view
            }
            val resourceName = rootView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The root view is passed as both the first and the third argument, so two fields of the
        // binding refer to the same LinearLayoutCompat.
        return WebRefreshBinding(root, titleBar, root, refreshLayout, webView)
    }
}
