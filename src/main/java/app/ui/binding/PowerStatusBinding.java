/*
 * Binds one status panel of the include_control_status layout; the control screen builds two of
 * them, one for each side. bind searches only under the given include root, so identical ids in
 * the left and right panels stay apart. It checks thirteen ids in a fixed order and throws a
 * NullPointerException naming the first one that is missing. The constructor then fills the
 * primary fields and a second set of id-named aliases, several of which point at the same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

public final class PowerStatusBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    /**
     * Holds the view with id iv_help, which is also exposed as ivRefresh.
     */
    @NonNull public final ImageView helpIcon;
    @NonNull public final ImageView powerIcon;
    /**
     * Holds the LinearLayoutCompat with id llConnecting, which is also exposed as pbConnecting.
     */
    @NonNull public final LinearLayoutCompat connectingBox;
    @NonNull public final LinearLayoutCompat offlineBox;
    @NonNull public final LinearLayoutCompat powerBox;
    /**
     * The panel root itself, so root, contentBox, llStatus and switchButton all refer to one
     * object.
     */
    @NonNull public final LinearLayoutCompat contentBox;
    @NonNull public final TextView lrText;
    @NonNull public final TextView modeText;
    @NonNull public final TextView nameText;
    @NonNull public final TextView offlineText;
    @NonNull public final TextView timeDividerText;
    @NonNull public final TextView timeMinutesText;
    @NonNull public final TextView timeSecondsText;
    /**
     * The same views under the names of their ids in include_control_status, as ControlActivity
     * reads them; its helpers read the names above (statusText = offlineText, switchButton = root).
     */
    @NonNull public final LinearLayoutCompat llStatus, switchButton, pbConnecting, llOffline, llPowerBox;
    @NonNull public final ImageView ivPower, ivRefresh;
    /**
     * statusText and tvOffline both hold offlineText, and tvUnit holds the tv_time_divider text,
     * not a separate view.
     */
    @NonNull public final TextView tvLr, tvMode, tvName, tvOffline, statusText, tvUnit, tvMinutes, tvSeconds;

    public PowerStatusBinding(@NonNull LinearLayoutCompat root,
                              @NonNull ImageView helpIcon,
                              @NonNull ImageView powerIcon,
                              @NonNull LinearLayoutCompat connectingBox,
                              @NonNull LinearLayoutCompat offlineBox,
                              @NonNull LinearLayoutCompat powerBox,
                              @NonNull LinearLayoutCompat contentBox,
                              @NonNull TextView lrText,
                              @NonNull TextView modeText,
                              @NonNull TextView nameText,
                              @NonNull TextView offlineText,
                              @NonNull TextView timeDividerText,
                              @NonNull TextView timeMinutesText,
                              @NonNull TextView timeSecondsText) {
        this.root = root;
        this.helpIcon = helpIcon;
        this.powerIcon = powerIcon;
        this.connectingBox = connectingBox;
        this.offlineBox = offlineBox;
        this.powerBox = powerBox;
        this.contentBox = contentBox;
        this.lrText = lrText;
        this.modeText = modeText;
        this.nameText = nameText;
        this.offlineText = offlineText;
        this.timeDividerText = timeDividerText;
        this.timeMinutesText = timeMinutesText;
        this.timeSecondsText = timeSecondsText;
        // Each alias reuses a constructor parameter and has no argument of its own, so an alias
        // and its primary field are always the same object.
        this.llStatus = root;
        this.switchButton = root;
        this.pbConnecting = connectingBox;
        this.llOffline = offlineBox;
        this.llPowerBox = powerBox;
        this.ivPower = powerIcon;
        this.ivRefresh = helpIcon;
        this.tvLr = lrText;
        this.tvMode = modeText;
        this.tvName = nameText;
        this.tvOffline = offlineText;
        this.statusText = offlineText;
        this.tvUnit = timeDividerText;
        this.tvMinutes = timeMinutesText;
        this.tvSeconds = timeSecondsText;
    }

    @Override @NonNull public final View getRoot() { return root; }

    @NonNull
    public static PowerStatusBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is assigned before each lookup so that, after any break, it names the missing
            // view; for example, with tv_mode absent, the exception reports tv_mode even if later
            // ids are also absent.
            id = R.id.iv_help;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) { break missingId; }
            id = R.id.iv_power;
            ImageView powerIcon = ViewBindings.findChildViewById(rootView, id);
            if (powerIcon == null) { break missingId; }
            id = R.id.llConnecting;
            LinearLayoutCompat connectingBox = ViewBindings.findChildViewById(rootView, id);
            if (connectingBox == null) { break missingId; }
            id = R.id.llOffline;
            LinearLayoutCompat offlineBox = ViewBindings.findChildViewById(rootView, id);
            if (offlineBox == null) { break missingId; }
            id = R.id.ll_power_box;
            LinearLayoutCompat powerBox = ViewBindings.findChildViewById(rootView, id);
            if (powerBox == null) { break missingId; }
            // Taken from rootView rather than looked up, so contentBox always equals root.
            LinearLayoutCompat contentBox = (LinearLayoutCompat) rootView;
            // pb_checkupdating must exist under the panel even though the ProgressBar is not
            // passed to the constructor; a panel without it fails here.
            id = R.id.pb_checkupdating;
            ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
            if (updateProgress == null) { break missingId; }
            id = R.id.tv_lr;
            TextView lrText = ViewBindings.findChildViewById(rootView, id);
            if (lrText == null) { break missingId; }
            id = R.id.tv_mode;
            TextView modeText = ViewBindings.findChildViewById(rootView, id);
            if (modeText == null) { break missingId; }
            id = R.id.tv_name;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) { break missingId; }
            id = R.id.tvOffline;
            TextView offlineText = ViewBindings.findChildViewById(rootView, id);
            if (offlineText == null) { break missingId; }
            id = R.id.tv_time_divider;
            TextView timeDividerText = ViewBindings.findChildViewById(rootView, id);
            if (timeDividerText == null) { break missingId; }
            id = R.id.tv_time_minutes;
            TextView timeMinutesText = ViewBindings.findChildViewById(rootView, id);
            if (timeMinutesText == null) { break missingId; }
            id = R.id.tv_time_seconds;
            TextView timeSecondsText = ViewBindings.findChildViewById(rootView, id);
            if (timeSecondsText == null) { break missingId; }
            // The panel root must be a LinearLayoutCompat for this cast. The argument order must
            // match the constructor, whose many TextView parameters would accept a swap without a
            // compile error.
            return new PowerStatusBinding((LinearLayoutCompat) rootView,
                    helpIcon, powerIcon,
                    connectingBox, offlineBox, powerBox, contentBox,
                    lrText, modeText, nameText, offlineText,
                    timeDividerText, timeMinutesText, timeSecondsText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
