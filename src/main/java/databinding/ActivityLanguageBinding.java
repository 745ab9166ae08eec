package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rentelio.veldavel.R;

/**
 * The language screen: back and confirm in its title bar, and one row with a check mark for each
 * of the five languages.
 */
public final class ActivityLanguageBinding implements ViewBinding {
    @NonNull public final LinearLayoutCompat root;
    @NonNull public final RelativeLayout rlLeftBox;
    @NonNull public final TextView tvRightText;
    @NonNull public final LinearLayoutCompat llLanguageZh;
    @NonNull public final LinearLayoutCompat llLanguageEn;
    @NonNull public final LinearLayoutCompat llLanguageEs;
    @NonNull public final LinearLayoutCompat llLanguageVi;
    @NonNull public final LinearLayoutCompat llLanguageRu;
    @NonNull public final ImageView ivZh;
    @NonNull public final ImageView ivEn;
    @NonNull public final ImageView ivEs;
    @NonNull public final ImageView ivVi;
    @NonNull public final ImageView ivRu;

    public ActivityLanguageBinding(@NonNull LinearLayoutCompat root,
                                   @NonNull RelativeLayout rlLeftBox,
                                   @NonNull TextView tvRightText,
                                   @NonNull LinearLayoutCompat llLanguageZh,
                                   @NonNull LinearLayoutCompat llLanguageEn,
                                   @NonNull LinearLayoutCompat llLanguageEs,
                                   @NonNull LinearLayoutCompat llLanguageVi,
                                   @NonNull LinearLayoutCompat llLanguageRu,
                                   @NonNull ImageView ivZh,
                                   @NonNull ImageView ivEn,
                                   @NonNull ImageView ivEs,
                                   @NonNull ImageView ivVi,
                                   @NonNull ImageView ivRu) {
        this.root = root;
        this.rlLeftBox = rlLeftBox;
        this.tvRightText = tvRightText;
        this.llLanguageZh = llLanguageZh;
        this.llLanguageEn = llLanguageEn;
        this.llLanguageEs = llLanguageEs;
        this.llLanguageVi = llLanguageVi;
        this.llLanguageRu = llLanguageRu;
        this.ivZh = ivZh;
        this.ivEn = ivEn;
        this.ivEs = ivEs;
        this.ivVi = ivVi;
        this.ivRu = ivRu;
    }

    @Override @NonNull public final View getRoot() { return root; }

    /**
     * Inflates the language layout with no parent; the activity attaches the root itself.
     */
    @NonNull
    public static ActivityLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_language, null, false);
        int id;
        missingId: {
            id = R.id.rl_left_box;
            RelativeLayout rlLeftBox = ViewBindings.findChildViewById(rootView, id);
            if (rlLeftBox == null) { break missingId; }
            id = R.id.tv_right_text;
            TextView tvRightText = ViewBindings.findChildViewById(rootView, id);
            if (tvRightText == null) { break missingId; }
            id = R.id.ll_language_zh;
            LinearLayoutCompat llLanguageZh = ViewBindings.findChildViewById(rootView, id);
            if (llLanguageZh == null) { break missingId; }
            id = R.id.ll_language_en;
            LinearLayoutCompat llLanguageEn = ViewBindings.findChildViewById(rootView, id);
            if (llLanguageEn == null) { break missingId; }
            id = R.id.ll_language_es;
            LinearLayoutCompat llLanguageEs = ViewBindings.findChildViewById(rootView, id);
            if (llLanguageEs == null) { break missingId; }
            id = R.id.ll_language_vi;
            LinearLayoutCompat llLanguageVi = ViewBindings.findChildViewById(rootView, id);
            if (llLanguageVi == null) { break missingId; }
            id = R.id.ll_language_ru;
            LinearLayoutCompat llLanguageRu = ViewBindings.findChildViewById(rootView, id);
            if (llLanguageRu == null) { break missingId; }
            id = R.id.iv_zh;
            ImageView ivZh = ViewBindings.findChildViewById(rootView, id);
            if (ivZh == null) { break missingId; }
            id = R.id.iv_en;
            ImageView ivEn = ViewBindings.findChildViewById(rootView, id);
            if (ivEn == null) { break missingId; }
            id = R.id.iv_es;
            ImageView ivEs = ViewBindings.findChildViewById(rootView, id);
            if (ivEs == null) { break missingId; }
            id = R.id.iv_vi;
            ImageView ivVi = ViewBindings.findChildViewById(rootView, id);
            if (ivVi == null) { break missingId; }
            id = R.id.iv_ru;
            ImageView ivRu = ViewBindings.findChildViewById(rootView, id);
            if (ivRu == null) { break missingId; }
            return new ActivityLanguageBinding((LinearLayoutCompat) rootView, rlLeftBox, tvRightText,
                    llLanguageZh, llLanguageEn, llLanguageEs, llLanguageVi, llLanguageRu,
                    ivZh, ivEn, ivEs, ivVi, ivRu);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
