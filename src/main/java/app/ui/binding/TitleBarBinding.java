/*
 * Binds a title bar whose root is a RelativeLayout. bind looks up six children in order,
 * iv_left_back, iv_right_more, rl_left_box, rl_right_box, tv_right_text and tv_title, and builds
 * the binding only if all of them exist. A missing one breaks out of the labeled block, and the
 * code after it throws NullPointerException naming that id. The control, help and custom screen
 * bindings call bind on their included title bar.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class TitleBarBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final RelativeLayout leftBox;
    /**
     * The root view itself, so root and rootBox are always the same RelativeLayout.
     */
    @NonNull
    public final RelativeLayout rootBox;
    @NonNull
    public final RelativeLayout rightBox;
    @NonNull
    public final TextView rightText;
    @NonNull
    public final TextView titleText;

    public TitleBarBinding(@NonNull RelativeLayout root,
                           @NonNull ImageView rightIcon,
                           @NonNull RelativeLayout leftBox,
                           @NonNull RelativeLayout rootBox,
                           @NonNull RelativeLayout rightBox,
                           @NonNull TextView rightText,
                           @NonNull TextView titleText) {
        this.root = root;
        this.rightIcon = rightIcon;
        this.leftBox = leftBox;
        this.rootBox = rootBox;
        this.rightBox = rightBox;
        this.rightText = rightText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static TitleBarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iv_left_back;
            // iv_left_back is required, but the view found here is not kept in the binding.
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }
            id = R.id.iv_right_more;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }
            id = R.id.rl_left_box;
            RelativeLayout leftBox = ViewBindings.findChildViewById(rootView, id);
            if (leftBox == null) {
                break missingId;
            }
            // Taken directly from rootView; a root of another type throws ClassCastException here,
            // after the first three lookups have succeeded.
            RelativeLayout rootBox = (RelativeLayout) rootView;
            id = R.id.rl_right_box;
            RelativeLayout rightBox = ViewBindings.findChildViewById(rootView, id);
            if (rightBox == null) {
                break missingId;
            }
            id = R.id.tv_right_text;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }
            id = R.id.tv_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            // The argument order is root, rightIcon, leftBox, rootBox, rightBox, rightText,
            // titleText, and rootView fills both the first and fourth slots.
            return new TitleBarBinding((RelativeLayout) rootView, rightIcon, leftBox, rootBox, rightBox, rightText, titleText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
