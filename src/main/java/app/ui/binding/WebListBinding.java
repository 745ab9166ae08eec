/*
 * Inflates the home tab layout and binds its add area, title bar, device list panel, RecyclerView
 * and a background WebView. Lookups run by id under the root in a fixed order inside a labeled
 * block. The first missing view breaks out to a NullPointerException naming its id; otherwise the
 * root is cast and the binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class WebListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * Looked up by cl_add, so its name and id differ; it is a child view, separate from rootView.
     */
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final LinearLayoutCompat panelLayout;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * From webViewBg; the lookup result is assigned to WebView, so the element under that id must
     * be a WebView or a subclass.
     */
    @NonNull
    public final WebView webView;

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

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates the home tab's layout into {@code parent}, attached only when {@code attachToParent}.
     */
    @NonNull
    public static WebListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            // Attached before any child is checked, so a later failed lookup leaves the inflated
            // layout in parent. With attachToParent true the parent must be non-null.
            parent.addView(rootView);
        }
        int id;
        missingId: {
            id = R.id.cl_add;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) { break missingId; }
            id = R.id.head;
            View headView = ViewBindings.findChildViewById(rootView, id);
            if (headView == null) { break missingId; }
            // The title bar is wrapped right after head is found, so its bind runs before
            // ll_device_list, recyclerView and webViewBg are checked.
            TitleBarBinding titleBar = TitleBarBinding.bind(headView);
            id = R.id.ll_device_list;
            LinearLayoutCompat panelLayout = ViewBindings.findChildViewById(rootView, id);
            if (panelLayout == null) { break missingId; }
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) { break missingId; }
            id = R.id.webViewBg;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) { break missingId; }
            return new WebListBinding((ConstraintLayout) rootView, container, titleBar, panelLayout, recyclerView, webView);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
