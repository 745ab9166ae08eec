package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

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
}
