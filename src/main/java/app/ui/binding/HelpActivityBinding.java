/*
 * Binds the help screen: inflate creates activity_help without a parent, then looks up the head
 * title bar and the recycler view in that order, and builds the binding only when both exist. The
 * labeled block missingId is the failure exit. Because id always holds the id currently being
 * looked up, after a break it names the missing view in the thrown NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class HelpActivityBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final TitleBarBinding head;
    @NonNull public final LinearLayoutCompat contentBox;
    @NonNull public final RecyclerView recyclerView;

    public HelpActivityBinding(@NonNull LinearLayoutCompat root,
                               @NonNull TitleBarBinding head,
                               @NonNull LinearLayoutCompat contentBox,
                               @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.head = head;
        this.contentBox = contentBox;
        this.recyclerView = recyclerView;
    }

    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static HelpActivityBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_help, null, false);
        int id;
        missingId: {
            id = R.id.head;
            View headView = ViewBindings.findChildViewById(rootView, id);
            if (headView == null) { break missingId; }
            TitleBarBinding head = TitleBarBinding.bind(headView);
            // contentBox is the root cast again, not a looked-up child, so root and contentBox are
            // one object.
            LinearLayoutCompat contentBox = (LinearLayoutCompat) rootView;
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) { break missingId; }
            return new HelpActivityBinding((LinearLayoutCompat) rootView, head, contentBox, recyclerView);
        }
        // Reached only through a break; getResourceName turns the id into its package:type/name
        // form for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
