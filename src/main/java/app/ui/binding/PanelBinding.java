/*
 * Binds the Mine tab layout, fragment_mine. inflate builds it, optionally adds it to a parent,
 * then looks up seven rows, a progress bar and a text in a fixed order inside a labeled block.
 * Each lookup first stores its id in id. A null result breaks out of the block, and the code after
 * it turns that id into a resource name and throws NullPointerException, so the message always
 * names the first missing view in lookup order. When every view is found, the binding is returned
 * from inside the block.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class PanelBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat rootBox;
    @NonNull public final LinearLayoutCompat llCheckUpdate;
    @NonNull public final LinearLayoutCompat llPrivacy;
    @NonNull public final LinearLayoutCompat llHelp;
    @NonNull public final LinearLayoutCompat llAgreement;
    @NonNull public final LinearLayoutCompat llList;
    @NonNull public final LinearLayoutCompat llSetting;
    @NonNull public final LinearLayoutCompat llShare;
    /**
     * Holds the view with id pb_checkupdating.
     */
    @NonNull public final ProgressBar progressBar;
    /**
     * Holds the view with id tv_version.
     */
    @NonNull public final TextView titleText;

    public PanelBinding(@NonNull LinearLayoutCompat rootBox,
                        @NonNull LinearLayoutCompat llCheckUpdate,
                        @NonNull LinearLayoutCompat llPrivacy,
                        @NonNull LinearLayoutCompat llHelp,
                        @NonNull LinearLayoutCompat llAgreement,
                        @NonNull LinearLayoutCompat llList,
                        @NonNull LinearLayoutCompat llSetting,
                        @NonNull LinearLayoutCompat llShare,
                        @NonNull ProgressBar progressBar,
                        @NonNull TextView titleText) {
        this.rootBox = rootBox;
        this.llCheckUpdate = llCheckUpdate;
        this.llPrivacy = llPrivacy;
        this.llHelp = llHelp;
        this.llAgreement = llAgreement;
        this.llList = llList;
        this.llSetting = llSetting;
        this.llShare = llShare;
        this.progressBar = progressBar;
        this.titleText = titleText;
    }

    @Override @NonNull public final View getRoot() { return rootBox; }

    /**
     * Inflates the Mine tab's layout into {@code parent}, attached only when {@code attachToParent}.
     */
    @NonNull
    public static PanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                       boolean attachToParent) {
        // Inflating with attachToRoot false keeps rootView as the layout's own root, which the
        // cast below needs, while a non-null parent still supplies the root's layout params.
        View rootView = inflater.inflate(R.layout.fragment_mine, parent, false);
        // parent must be non-null when attachToParent is true. The view is added before the
        // lookups, so a missing id still throws after the root has been attached.
        if (attachToParent) {
            parent.addView(rootView);
        }
        int id;
        missingId: {
            // Lookups run in this order; for example, if ll_help and ll_share were both absent,
            // the break at ll_help fires first and the message names ll_help.
            id = R.id.ll_check_update;
            LinearLayoutCompat llCheckUpdate = ViewBindings.findChildViewById(rootView, id);
            if (llCheckUpdate == null) { break missingId; }
            id = R.id.ll_privacy;
            LinearLayoutCompat llPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (llPrivacy == null) { break missingId; }
            id = R.id.ll_help;
            LinearLayoutCompat llHelp = ViewBindings.findChildViewById(rootView, id);
            if (llHelp == null) { break missingId; }
            id = R.id.ll_agreement;
            LinearLayoutCompat llAgreement = ViewBindings.findChildViewById(rootView, id);
            if (llAgreement == null) { break missingId; }
            id = R.id.ll_list;
            LinearLayoutCompat llList = ViewBindings.findChildViewById(rootView, id);
            if (llList == null) { break missingId; }
            id = R.id.ll_setting;
            LinearLayoutCompat llSetting = ViewBindings.findChildViewById(rootView, id);
            if (llSetting == null) { break missingId; }
            id = R.id.ll_share;
            LinearLayoutCompat llShare = ViewBindings.findChildViewById(rootView, id);
            if (llShare == null) { break missingId; }
            id = R.id.pb_checkupdating;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) { break missingId; }
            id = R.id.tv_version;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) { break missingId; }
            // The cast assumes fragment_mine's root is a LinearLayoutCompat; if it is not, a
            // ClassCastException is thrown instead of the NullPointerException below.
            return new PanelBinding((LinearLayoutCompat) rootView, llCheckUpdate, llPrivacy, llHelp, llAgreement,
                    llList, llSetting, llShare, progressBar, titleText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
