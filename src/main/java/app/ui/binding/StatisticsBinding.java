/*
 * Holds typed references to the statistics fragment's views, from the calendar and two line charts
 * to the record list, the scroll and refresh containers, and many labels and totals boxes. inflate
 * builds fragment_statistics and passes the root to bind. bind resolves each child by id through
 * RequiredViews.find, wraps three sub-views in their own bindings, and hands everything by
 * position to the constructor. The fields are final and set only there, and getRoot returns the
 * ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;
import com.rentelio.veldavel.R;
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsNestedScrollView;
import com.rentelio.veldavel.ui.view.CustomCalendarView;
import com.rentelio.veldavel.ui.view.MaxHeightRecyclerView;

public final class StatisticsBinding implements ViewBinding {
    /**
     * Cast from the view bind receives, so the layout's root element must be a ConstraintLayout or
     * bind fails before any child lookup.
     */
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * From calendar_view and typed as the app's CustomCalendarView, so the layout must use that
     * class or a subclass under this id.
     */
    @NonNull
    public final CustomCalendarView calendarView;
    /**
     * headerLayout, dayLayout, weekLayout, monthLayout, summaryLayout and detailLayout are
     * ConstraintLayouts fed from ids of the same names. Sharing one type, their order in bind must
     * line up with the constructor, or each field would point at another section without any
     * error.
     */
    @NonNull
    public final ConstraintLayout headerLayout;
    @NonNull
    public final ConstraintLayout dayLayout;
    @NonNull
    public final ConstraintLayout weekLayout;
    @NonNull
    public final ConstraintLayout monthLayout;
    @NonNull
    public final ConstraintLayout summaryLayout;
    @NonNull
    public final ConstraintLayout detailLayout;
    /**
     * From line_chart and typed as the charting library's LineChart; the element under that id
     * must be that class for the cast in bind to pass.
     */
    @NonNull
    public final LineChart lineChart;
    /**
     * A nested binding over the view with id totals_panel. secondChartPanel uses the same
     * TotalsBinding type over second_chart_panel, so the two can be swapped without a compile
     * error.
     */
    @NonNull
    public final TotalsBinding totalsPanel;
    /**
     * A plain ConstraintLayout from chart_panel, not a nested binding like totalsPanel and
     * secondChartPanel.
     */
    @NonNull
    public final ConstraintLayout chartPanel;
    /**
     * Typed as View, so the element under this id may be of any view class; the same holds for
     * secondDivider.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final LinearLayout topLayout;
    /**
     * iconPrev through iconDelete are ImageViews from icon_prev, icon_next, icon_filter,
     * icon_share, icon_edit and icon_delete. Being one type, a misordered pair in bind still
     * compiles.
     */
    @NonNull
    public final ImageView iconPrev;
    @NonNull
    public final ImageView iconNext;
    @NonNull
    public final ImageView iconFilter;
    @NonNull
    public final ImageView iconShare;
    @NonNull
    public final ImageView iconEdit;
    @NonNull
    public final ImageView iconDelete;
    @NonNull
    public final LinearLayout bottomLeftLayout;
    @NonNull
    public final LinearLayout bottomRightLayout;
    /**
     * The tab and action rows are LinearLayoutCompat, while topLayout, the bottom layouts,
     * sideLayout and footerLayout are framework LinearLayout. Neither class extends the other, so
     * an element of the wrong one under any of these ids fails at bind.
     */
    @NonNull
    public final LinearLayoutCompat tabLayout;
    @NonNull
    public final LinearLayoutCompat tabSecondLayout;
    @NonNull
    public final LinearLayoutCompat tabThirdLayout;
    @NonNull
    public final LinearLayoutCompat tabFourthLayout;
    @NonNull
    public final LinearLayout sideLayout;
    /**
     * actionLayout, actionSecondLayout and actionThirdLayout come from action_layout,
     * action_second_layout and action_third_layout. tabLayout through tabFourthLayout come from
     * the four tab_ ids, each matched to its field only by position in bind.
     */
    @NonNull
    public final LinearLayoutCompat actionLayout;
    @NonNull
    public final LinearLayoutCompat actionSecondLayout;
    @NonNull
    public final LinearLayoutCompat actionThirdLayout;
    @NonNull
    public final LinearLayout footerLayout;
    /**
     * A chart separate from lineChart. The two share a type, so mixing up line_chart and
     * second_line_chart in bind would still compile.
     */
    @NonNull
    public final LineChart secondLineChart;
    @NonNull
    public final TotalsBinding secondChartPanel;
    @NonNull
    public final View secondDivider;
    /**
     * From record_list and typed as the app's MaxHeightRecyclerView, so a plain RecyclerView under
     * that id would fail the cast.
     */
    @NonNull
    public final MaxHeightRecyclerView recordList;
    /**
     * scrollView is the app's StatisticsNestedScrollView from scroll_view, and refreshLayout is
     * the androidx SwipeRefreshLayout from refresh_layout. Each element must be that class or a
     * subclass.
     */
    @NonNull
    public final StatisticsNestedScrollView scrollView;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    /**
     * labelTitle through labelTwelfth are TextViews matched by position: in bind the label_ ids
     * appear in the same order as these fields. Since all share one type, reordering either list
     * alone moves text into another label without any error.
     */
    @NonNull
    public final TextView labelTitle;
    @NonNull
    public final TextView labelSubtitle;
    @NonNull
    public final TextView labelDate;
    @NonNull
    public final TextView labelTime;
    @NonNull
    public final TextView labelLeft;
    @NonNull
    public final TextView labelRight;
    @NonNull
    public final TextView labelMiddle;
    @NonNull
    public final TextView labelValue;
    @NonNull
    public final TextView labelTotal;
    @NonNull
    public final TextView labelAverage;
    @NonNull
    public final TextView labelMax;
    @NonNull
    public final TextView labelMin;
    @NonNull
    public final TextView labelCount;
    @NonNull
    public final TextView labelNote;
    @NonNull
    public final TextView labelExtra;
    @NonNull
    public final TextView labelFirst;
    @NonNull
    public final TextView labelSecond;
    @NonNull
    public final TextView labelThird;
    @NonNull
    public final TextView labelFourth;
    @NonNull
    public final TextView labelFifth;
    @NonNull
    public final TextView labelSixth;
    @NonNull
    public final TextView labelSeventh;
    @NonNull
    public final TextView labelEighth;
    @NonNull
    public final TextView labelNinth;
    @NonNull
    public final TextView labelTenth;
    @NonNull
    public final TextView labelEleventh;
    @NonNull
    public final TextView labelTwelfth;
    /**
     * divider1 to divider6 come from divider_1 to divider_6 in that order. Being plain Views, any
     * element class fits, but their order in bind decides which field maps to which id.
     */
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    @NonNull
    public final View divider3;
    @NonNull
    public final View divider4;
    @NonNull
    public final View divider5;
    @NonNull
    public final View divider6;
    /**
     * Nested ChartBinding built over footer_panel, unlike footerLayout, which is a plain
     * LinearLayout from footer_layout.
     */
    @NonNull
    public final ChartBinding footerPanel;
    /**
     * The date headers, totals and week comparison of the week, month and year views.
     */
    @NonNull
    public final View vDayChartTopMask;
    @NonNull
    public final ConstraintLayout clWeekDate;
    @NonNull
    public final ConstraintLayout clMonthDate;
    @NonNull
    public final ConstraintLayout clYearDate;
    /**
     * llTotalTab and llTotalBox are LinearLayouts, while clCompare and clWeekTotalDetail are
     * ConstraintLayouts. Each must match the element class in fragment_statistics, or bind fails
     * at that id.
     */
    @NonNull
    public final LinearLayout llTotalTab;
    @NonNull
    public final TextView tvTotalTip;
    @NonNull
    public final LinearLayout llTotalBox;
    @NonNull
    public final ConstraintLayout clCompare;
    @NonNull
    public final TextView tvCurrentTotalTip;
    @NonNull
    public final LinearLayout llWeekPreviousTotalBox;
    @NonNull
    public final LinearLayout llWeekCurrentTotalBox;
    @NonNull
    public final ConstraintLayout clWeekTotalDetail;
    /**
     * tvPreviousTotal, tvPreviousDetail, tvCurrentTotal, tvCurrentDetail, tvTotalTip and
     * tvCurrentTotalTip are all TextViews, so each id in bind must keep the same position as its
     * parameter here.
     */
    @NonNull
    public final TextView tvPreviousTotal;
    @NonNull
    public final TextView tvPreviousDetail;
    @NonNull
    public final TextView tvCurrentTotal;
    @NonNull
    public final TextView tvCurrentDetail;
    /**
     * View-typed element from v_year_margin_top, the last argument bind passes. Adding a field
     * means adding a parameter, an assignment and a lookup at the matching position.
     */
    @NonNull
    public final View vYearMarginTop;

    /**
     * Only assigns; nothing beyond the parameter types is checked, so a hand-built binding holds
     * whatever views it is given. Its parameter order is the contract bind relies on.
     */
    public StatisticsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull CustomCalendarView calendarView,
            @NonNull ConstraintLayout headerLayout,
            @NonNull ConstraintLayout dayLayout,
            @NonNull ConstraintLayout weekLayout,
            @NonNull ConstraintLayout monthLayout,
            @NonNull ConstraintLayout summaryLayout,
            @NonNull ConstraintLayout detailLayout,
            @NonNull LineChart lineChart,
            @NonNull TotalsBinding totalsPanel,
            @NonNull ConstraintLayout chartPanel,
            @NonNull View divider,
            @NonNull FrameLayout frameLayout,
            @NonNull LinearLayout topLayout,
            @NonNull ImageView iconPrev,
            @NonNull ImageView iconNext,
            @NonNull ImageView iconFilter,
            @NonNull ImageView iconShare,
            @NonNull ImageView iconEdit,
            @NonNull ImageView iconDelete,
            @NonNull LinearLayout bottomLeftLayout,
            @NonNull LinearLayout bottomRightLayout,
            @NonNull LinearLayoutCompat tabLayout,
            @NonNull LinearLayoutCompat tabSecondLayout,
            @NonNull LinearLayoutCompat tabThirdLayout,
            @NonNull LinearLayoutCompat tabFourthLayout,
            @NonNull LinearLayout sideLayout,
            @NonNull LinearLayoutCompat actionLayout,
            @NonNull LinearLayoutCompat actionSecondLayout,
            @NonNull LinearLayoutCompat actionThirdLayout,
            @NonNull LinearLayout footerLayout,
            @NonNull LineChart secondLineChart,
            @NonNull TotalsBinding secondChartPanel,
            @NonNull View secondDivider,
            @NonNull MaxHeightRecyclerView recordList,
            @NonNull StatisticsNestedScrollView scrollView,
            @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull TextView labelTitle,
            @NonNull TextView labelSubtitle,
            @NonNull TextView labelDate,
            @NonNull TextView labelTime,
            @NonNull TextView labelLeft,
            @NonNull TextView labelRight,
            @NonNull TextView labelMiddle,
            @NonNull TextView labelValue,
            @NonNull TextView labelTotal,
            @NonNull TextView labelAverage,
            @NonNull TextView labelMax,
            @NonNull TextView labelMin,
            @NonNull TextView labelCount,
            @NonNull TextView labelNote,
            @NonNull TextView labelExtra,
            @NonNull TextView labelFirst,
            @NonNull TextView labelSecond,
            @NonNull TextView labelThird,
            @NonNull TextView labelFourth,
            @NonNull TextView labelFifth,
            @NonNull TextView labelSixth,
            @NonNull TextView labelSeventh,
            @NonNull TextView labelEighth,
            @NonNull TextView labelNinth,
            @NonNull TextView labelTenth,
            @NonNull TextView labelEleventh,
            @NonNull TextView labelTwelfth,
            @NonNull View divider1,
            @NonNull View divider2,
            @NonNull View divider3,
            @NonNull View divider4,
            @NonNull View divider5,
            @NonNull View divider6,
            @NonNull ChartBinding footerPanel,
            @NonNull View vDayChartTopMask,
            @NonNull ConstraintLayout clWeekDate,
            @NonNull ConstraintLayout clMonthDate,
            @NonNull ConstraintLayout clYearDate,
            @NonNull LinearLayout llTotalTab,
            @NonNull TextView tvTotalTip,
            @NonNull LinearLayout llTotalBox,
            @NonNull ConstraintLayout clCompare,
            @NonNull TextView tvCurrentTotalTip,
            @NonNull LinearLayout llWeekPreviousTotalBox,
            @NonNull LinearLayout llWeekCurrentTotalBox,
            @NonNull ConstraintLayout clWeekTotalDetail,
            @NonNull TextView tvPreviousTotal,
            @NonNull TextView tvPreviousDetail,
            @NonNull TextView tvCurrentTotal,
            @NonNull TextView tvCurrentDetail,
            @NonNull View vYearMarginTop
    ) {
        this.rootView = rootView;
        this.calendarView = calendarView;
        this.headerLayout = headerLayout;
        this.dayLayout = dayLayout;
        this.weekLayout = weekLayout;
        this.monthLayout = monthLayout;
        this.summaryLayout = summaryLayout;
        this.detailLayout = detailLayout;
        this.lineChart = lineChart;
        this.totalsPanel = totalsPanel;
        this.chartPanel = chartPanel;
        this.divider = divider;
        this.frameLayout = frameLayout;
        this.topLayout = topLayout;
        this.iconPrev = iconPrev;
        this.iconNext = iconNext;
        this.iconFilter = iconFilter;
        this.iconShare = iconShare;
        this.iconEdit = iconEdit;
        this.iconDelete = iconDelete;
        this.bottomLeftLayout = bottomLeftLayout;
        this.bottomRightLayout = bottomRightLayout;
        this.tabLayout = tabLayout;
        this.tabSecondLayout = tabSecondLayout;
        this.tabThirdLayout = tabThirdLayout;
        this.tabFourthLayout = tabFourthLayout;
        this.sideLayout = sideLayout;
        this.actionLayout = actionLayout;
        this.actionSecondLayout = actionSecondLayout;
        this.actionThirdLayout = actionThirdLayout;
        this.footerLayout = footerLayout;
        this.secondLineChart = secondLineChart;
        this.secondChartPanel = secondChartPanel;
        this.secondDivider = secondDivider;
        this.recordList = recordList;
        this.scrollView = scrollView;
        this.refreshLayout = refreshLayout;
        this.labelTitle = labelTitle;
        this.labelSubtitle = labelSubtitle;
        this.labelDate = labelDate;
        this.labelTime = labelTime;
        this.labelLeft = labelLeft;
        this.labelRight = labelRight;
        this.labelMiddle = labelMiddle;
        this.labelValue = labelValue;
        this.labelTotal = labelTotal;
        this.labelAverage = labelAverage;
        this.labelMax = labelMax;
        this.labelMin = labelMin;
        this.labelCount = labelCount;
        this.labelNote = labelNote;
        this.labelExtra = labelExtra;
        this.labelFirst = labelFirst;
        this.labelSecond = labelSecond;
        this.labelThird = labelThird;
        this.labelFourth = labelFourth;
        this.labelFifth = labelFifth;
        this.labelSixth = labelSixth;
        this.labelSeventh = labelSeventh;
        this.labelEighth = labelEighth;
        this.labelNinth = labelNinth;
        this.labelTenth = labelTenth;
        this.labelEleventh = labelEleventh;
        this.labelTwelfth = labelTwelfth;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.divider4 = divider4;
        this.divider5 = divider5;
        this.divider6 = divider6;
        this.footerPanel = footerPanel;
        this.vDayChartTopMask = vDayChartTopMask;
        this.clWeekDate = clWeekDate;
        this.clMonthDate = clMonthDate;
        this.clYearDate = clYearDate;
        this.llTotalTab = llTotalTab;
        this.tvTotalTip = tvTotalTip;
        this.llTotalBox = llTotalBox;
        this.clCompare = clCompare;
        this.tvCurrentTotalTip = tvCurrentTotalTip;
        this.llWeekPreviousTotalBox = llWeekPreviousTotalBox;
        this.llWeekCurrentTotalBox = llWeekCurrentTotalBox;
        this.clWeekTotalDetail = clWeekTotalDetail;
        this.tvPreviousTotal = tvPreviousTotal;
        this.tvPreviousDetail = tvPreviousDetail;
        this.tvCurrentTotal = tvCurrentTotal;
        this.tvCurrentDetail = tvCurrentDetail;
        this.vYearMarginTop = vYearMarginTop;
    }

    /**
     * Satisfies ViewBinding by returning the ConstraintLayout root as a View; it is the same
     * object bind received.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    @NonNull
    public static StatisticsBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching, so the root is added
        // nowhere and the inflater drops its layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatisticsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated against parent without attaching, so the result is the layout's own root, which
        // bind casts, while its layout params still suit the parent's type.
        View root = inflater.inflate(R.layout.fragment_statistics, parent, false);
        // Attached by hand before bind checks any child; attachToParent true needs a non-null
        // parent.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static StatisticsBinding bind(@NonNull View rootView) {
        // Arguments are evaluated left to right, so the root cast comes first and the lookups
        // follow the listed order. Each value goes straight into a typed parameter, so a view of
        // the wrong class under an id fails at its own call and later lookups never run.
        // TotalsBinding.bind and ChartBinding.bind run in place, so an exception from one stops
        // bind before the next id is looked up.
        return new StatisticsBinding(
                (ConstraintLayout) rootView,
                RequiredViews.find(rootView, R.id.calendar_view),
                RequiredViews.find(rootView, R.id.header_layout),
                RequiredViews.find(rootView, R.id.day_layout),
                RequiredViews.find(rootView, R.id.week_layout),
                RequiredViews.find(rootView, R.id.month_layout),
                RequiredViews.find(rootView, R.id.summary_layout),
                RequiredViews.find(rootView, R.id.detail_layout),
                RequiredViews.find(rootView, R.id.line_chart),
                TotalsBinding.bind(RequiredViews.find(rootView, R.id.totals_panel)),
                RequiredViews.find(rootView, R.id.chart_panel),
                RequiredViews.find(rootView, R.id.divider),
                RequiredViews.find(rootView, R.id.frame_layout),
                RequiredViews.find(rootView, R.id.top_layout),
                RequiredViews.find(rootView, R.id.icon_prev),
                RequiredViews.find(rootView, R.id.icon_next),
                RequiredViews.find(rootView, R.id.icon_filter),
                RequiredViews.find(rootView, R.id.icon_share),
                RequiredViews.find(rootView, R.id.icon_edit),
                RequiredViews.find(rootView, R.id.icon_delete),
                RequiredViews.find(rootView, R.id.bottom_left_layout),
                RequiredViews.find(rootView, R.id.bottom_right_layout),
                RequiredViews.find(rootView, R.id.tab_layout),
                RequiredViews.find(rootView, R.id.tab_second_layout),
                RequiredViews.find(rootView, R.id.tab_third_layout),
                RequiredViews.find(rootView, R.id.tab_fourth_layout),
                RequiredViews.find(rootView, R.id.side_layout),
                RequiredViews.find(rootView, R.id.action_layout),
                RequiredViews.find(rootView, R.id.action_second_layout),
                RequiredViews.find(rootView, R.id.action_third_layout),
                RequiredViews.find(rootView, R.id.footer_layout),
                RequiredViews.find(rootView, R.id.second_line_chart),
                TotalsBinding.bind(RequiredViews.find(rootView, R.id.second_chart_panel)),
                RequiredViews.find(rootView, R.id.second_divider),
                RequiredViews.find(rootView, R.id.record_list),
                RequiredViews.find(rootView, R.id.scroll_view),
                RequiredViews.find(rootView, R.id.refresh_layout),
                RequiredViews.find(rootView, R.id.label_title),
                RequiredViews.find(rootView, R.id.label_subtitle),
                RequiredViews.find(rootView, R.id.label_date),
                RequiredViews.find(rootView, R.id.label_time),
                RequiredViews.find(rootView, R.id.label_left),
                RequiredViews.find(rootView, R.id.label_right),
                RequiredViews.find(rootView, R.id.label_middle),
                RequiredViews.find(rootView, R.id.label_value),
                RequiredViews.find(rootView, R.id.label_total),
                RequiredViews.find(rootView, R.id.label_average),
                RequiredViews.find(rootView, R.id.label_max),
                RequiredViews.find(rootView, R.id.label_min),
                RequiredViews.find(rootView, R.id.label_count),
                RequiredViews.find(rootView, R.id.label_note),
                RequiredViews.find(rootView, R.id.label_extra),
                RequiredViews.find(rootView, R.id.label_first),
                RequiredViews.find(rootView, R.id.label_second),
                RequiredViews.find(rootView, R.id.label_third),
                RequiredViews.find(rootView, R.id.label_fourth),
                RequiredViews.find(rootView, R.id.label_fifth),
                RequiredViews.find(rootView, R.id.label_sixth),
                RequiredViews.find(rootView, R.id.label_seventh),
                RequiredViews.find(rootView, R.id.label_eighth),
                RequiredViews.find(rootView, R.id.label_ninth),
                RequiredViews.find(rootView, R.id.label_tenth),
                RequiredViews.find(rootView, R.id.label_eleventh),
                RequiredViews.find(rootView, R.id.label_twelfth),
                RequiredViews.find(rootView, R.id.divider_1),
                RequiredViews.find(rootView, R.id.divider_2),
                RequiredViews.find(rootView, R.id.divider_3),
                RequiredViews.find(rootView, R.id.divider_4),
                RequiredViews.find(rootView, R.id.divider_5),
                RequiredViews.find(rootView, R.id.divider_6),
                ChartBinding.bind(RequiredViews.find(rootView, R.id.footer_panel)),
                RequiredViews.find(rootView, R.id.v_day_chart_top_mask),
                RequiredViews.find(rootView, R.id.cl_week_date),
                RequiredViews.find(rootView, R.id.cl_month_date),
                RequiredViews.find(rootView, R.id.cl_year_date),
                RequiredViews.find(rootView, R.id.ll_total_tab),
                RequiredViews.find(rootView, R.id.tv_total_tip),
                RequiredViews.find(rootView, R.id.ll_total_box),
                RequiredViews.find(rootView, R.id.cl_compare),
                RequiredViews.find(rootView, R.id.tv_current_total_tip),
                RequiredViews.find(rootView, R.id.ll_week_previous_total_box),
                RequiredViews.find(rootView, R.id.ll_week_current_total_box),
                RequiredViews.find(rootView, R.id.cl_week_total_detail),
                RequiredViews.find(rootView, R.id.tv_previous_total),
                RequiredViews.find(rootView, R.id.tv_previous_detail),
                RequiredViews.find(rootView, R.id.tv_current_total),
                RequiredViews.find(rootView, R.id.tv_current_detail),
                RequiredViews.find(rootView, R.id.v_year_margin_top));
    }
}
