package app.ui.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a web view and a list that sit together inside a panel under a title bar.
 */
public final class WebListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final LinearLayoutCompat panelLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final WebView webView;

    /**
     * No lookup or validation happens here; the caller guarantees every view exists and comes from
     * this layout.
     */
    public WebListBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container,
            @NonNull TitleBarBinding titleBar,
            @NonNull LinearLayoutCompat panelLayout,
            @NonNull RecyclerView recyclerView,
            @NonNull WebView webView
    ) {
        this.rootView = rootView;
        this.container = container;
        this.titleBar = titleBar;
        this.panelLayout = panelLayout;
        this.recyclerView = recyclerView;
        this.webView = webView;
    }

    /**
     * Returns the constraint root.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
