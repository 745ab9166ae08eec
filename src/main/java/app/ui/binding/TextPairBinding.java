package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

/**
 * Binding for a title bar above two text views.
 */
public final class TextPairBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final TitleBarBinding titleBar;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;

    /**
     * Stores the views without checking them; the caller has to pass views from the same inflated
     * layout.
     */
    public TextPairBinding(
            @NonNull LinearLayoutCompat rootView,
            @NonNull TitleBarBinding titleBar,
            @NonNull TextView firstText,
            @NonNull TextView secondText
    ) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    /**
     * The vertical root is what gets attached to the host.
     */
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
        View rootView = inflater.inflate(R.layout.activity_share, null, false);
        int id;
        missingId: {
            id = R.id.head;
            View headView = ViewBindings.findChildViewById(rootView, id);
            if (headView == null) { break missingId; }
            TitleBarBinding titleBar = TitleBarBinding.bind(headView);
            id = R.id.tv_share;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) { break missingId; }
            id = R.id.tv_download;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) { break missingId; }
            return new TextPairBinding((LinearLayoutCompat) rootView, titleBar, firstText, secondText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
