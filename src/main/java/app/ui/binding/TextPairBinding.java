/*
 * Inflates the share screen layout and binds its title bar and its two text entries, tv_share and
 * tv_download. Each child is found by id under the root, and a missing one breaks out of the
 * labeled block to a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class TextPairBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final TextView tvShare;
    @NonNull
    public final TextView tvDownload;

    public TextPairBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull TitleBarBinding titleBar,
            @NonNull TextView tvShare,
            @NonNull TextView tvDownload
    ) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.tvShare = tvShare;
        this.tvDownload = tvDownload;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates the share screen's layout with no parent; the activity attaches the root itself.
     */
    @NonNull
    public static TextPairBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the inflater drops the root's layout_ attributes and returns the
        // layout's root itself, which the constructor call casts to LinearLayoutCompat.
        View rootView = inflater.inflate(R.layout.activity_share, null, false);
        int id;
        missingId: {
            id = R.id.head;
            View headView = ViewBindings.findChildViewById(rootView, id);
            if (headView == null) { break missingId; }
            // Wrapped as soon as head is found, before tv_share and tv_download are checked.
            TitleBarBinding titleBar = TitleBarBinding.bind(headView);
            id = R.id.tv_share;
            TextView tvShare = ViewBindings.findChildViewById(rootView, id);
            if (tvShare == null) { break missingId; }
            id = R.id.tv_download;
            TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
            if (tvDownload == null) { break missingId; }
            return new TextPairBinding((LinearLayoutCompat) rootView, titleBar, tvShare, tvDownload);
        }
        // Example: without tv_download, id stays at R.id.tv_download and the message ends with its
        // full resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
