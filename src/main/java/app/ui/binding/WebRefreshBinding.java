/*
 * Holds a screen's title bar binding, content layout, SwipeRefreshLayout and WebView under a
 * LinearLayoutCompat root. There is no inflate or bind, so the caller finds the views and
 * constructs it.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

public final class WebRefreshBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final LinearLayoutCompat contentLayout;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final WebView webView;

    /**
     * Stores the given references as they are; nothing here checks that the views share one
     * hierarchy or that rootView contains the others.
     */
    public WebRefreshBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull TitleBarBinding titleBar,
            @NonNull LinearLayoutCompat contentLayout,
            @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull WebView webView
    ) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.contentLayout = contentLayout;
        this.refreshLayout = refreshLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
