/*
 * Binds the bottom_sheet_add_record layout, whose root must be a LinearLayout, and finds its
 * twenty-five child views by id with RequiredViews.find in field order. The date, end-time and
 * duration groups each pair a row and a value text with a picker container and its NumberPicker
 * views from the com.shawnlin.numberpicker library. inflate makes the sheet unattached, adds it to
 * parent only on request, and binds it; bind alone works on a view inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rentelio.veldavel.R;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * The record sheet (bottom_sheet_add_record): the date, end time and duration rows, each with a
 * picker panel that opens under it, the left and right amounts with their units, and save.
 */
public final class RecordSheetBinding implements ViewBinding {
    @NonNull public final LinearLayout root;
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView tvClose;
    @NonNull public final View llDate;
    @NonNull public final TextView tvDateValue;
    @NonNull public final View llDateP;
    /**
     * These are the com.shawnlin.numberpicker NumberPicker, not the platform widget, so an id that
     * names the platform NumberPicker fails the cast at assignment.
     */
    @NonNull public final NumberPicker yearPicker;
    @NonNull public final NumberPicker monthPicker;
    @NonNull public final NumberPicker dayPicker;
    @NonNull public final View llEndTime;
    @NonNull public final TextView tvEndTimeValue;
    /**
     * flEndTimeP, flDurationP and the row fields are typed View, so the layout may use any
     * container type for them.
     */
    @NonNull public final View flEndTimeP;
    @NonNull public final NumberPicker endTimeHourPicker;
    @NonNull public final NumberPicker endTimeMinutesPicker;
    @NonNull public final NumberPicker endTimeAPMPicker;
    @NonNull public final View llDuration;
    @NonNull public final TextView tvDurationValue;
    @NonNull public final View flDurationP;
    @NonNull public final NumberPicker durationMinutesTimePicker;
    @NonNull public final NumberPicker durationSecondsTimePicker;
    @NonNull public final View llAmounts;
    /**
     * The two amounts are EditText fields, while their units, tvUnitL and tvUnitR, are plain
     * TextViews.
     */
    @NonNull public final EditText etLeft;
    @NonNull public final EditText etRight;
    @NonNull public final TextView tvUnitL;
    @NonNull public final TextView tvUnitR;
    @NonNull public final TextView tvSave;

    private RecordSheetBinding(@NonNull View rootView) {
        root = (LinearLayout) rootView;
        // tvTitle uses the same camel-case id as the title in item_sheet. Each binding searches
        // only its own root, so the shared id does not clash.
        tvTitle = RequiredViews.find(rootView, R.id.tvTitle);
        tvClose = RequiredViews.find(rootView, R.id.tv_close);
        llDate = RequiredViews.find(rootView, R.id.ll_date);
        tvDateValue = RequiredViews.find(rootView, R.id.tv_date_value);
        llDateP = RequiredViews.find(rootView, R.id.ll_date_p);
        yearPicker = RequiredViews.find(rootView, R.id.yearPicker);
        monthPicker = RequiredViews.find(rootView, R.id.monthPicker);
        dayPicker = RequiredViews.find(rootView, R.id.dayPicker);
        llEndTime = RequiredViews.find(rootView, R.id.ll_end_time);
        tvEndTimeValue = RequiredViews.find(rootView, R.id.tv_end_time_value);
        flEndTimeP = RequiredViews.find(rootView, R.id.fl_end_time_p);
        endTimeHourPicker = RequiredViews.find(rootView, R.id.end_time_hour_picker);
        endTimeMinutesPicker = RequiredViews.find(rootView, R.id.end_time_minutes_picker);
        endTimeAPMPicker = RequiredViews.find(rootView, R.id.end_time_apm_picker);
        llDuration = RequiredViews.find(rootView, R.id.ll_duration);
        tvDurationValue = RequiredViews.find(rootView, R.id.tv_duration_value);
        flDurationP = RequiredViews.find(rootView, R.id.fl_duration_p);
        durationMinutesTimePicker = RequiredViews.find(rootView, R.id.duration_minutes_time_picker);
        durationSecondsTimePicker = RequiredViews.find(rootView, R.id.duration_seconds_time_picker);
        llAmounts = RequiredViews.find(rootView, R.id.ll_amounts);
        etLeft = RequiredViews.find(rootView, R.id.et_left);
        etRight = RequiredViews.find(rootView, R.id.et_right);
        tvUnitL = RequiredViews.find(rootView, R.id.tv_unit_l);
        tvUnitR = RequiredViews.find(rootView, R.id.tv_unit_r);
        tvSave = RequiredViews.find(rootView, R.id.tv_save);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static RecordSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflation returns the sheet's LinearLayout, which bind casts; attaching
        // follows only when attachToParent is true.
        View root = inflater.inflate(R.layout.bottom_sheet_add_record, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static RecordSheetBinding bind(@NonNull View rootView) {
        // Each call builds a new binding and repeats all twenty-five lookups.
        return new RecordSheetBinding(rootView);
    }
}
