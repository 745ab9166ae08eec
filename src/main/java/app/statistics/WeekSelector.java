package app.statistics;

import android.content.Context;

import java.util.Calendar;

import app.veldavel.WeekBean;
import unnamed.DateFormatter;

/**
 * The week of the statistics tab's week view and the week before it. weekOffset 0 is this week,
 * -1 the week before and so on; setting it works the weeks out again. A week runs from Monday
 * 00:00 to Sunday 23:59:59 in the device's zone, in epoch seconds.
 */
public final class WeekSelector {
    private final Context context;
    private int weekOffset;
    private WeekBean week;
    private WeekBean previousWeek;

    public WeekSelector(Context context) {
        this.context = context;
        updateWeek();
    }

    public int getWeekOffset() {
        return weekOffset;
    }

    public void setWeekOffset(int weekOffset) {
        this.weekOffset = weekOffset;
        updateWeek();
    }

    /** Works out the shown week and the week before it from today and weekOffset. */
    public void updateWeek() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        while (start.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) start.add(Calendar.DAY_OF_MONTH, -1);
        // Whole weeks: offset -2 moves the Monday back 14 days.
        start.add(Calendar.WEEK_OF_YEAR, weekOffset);
        // Only offset 0 is marked as the current week.
        week = weekFrom(start, weekOffset == 0);
        // weekFrom works on a clone, so start is still the shown week's Monday here.
        start.add(Calendar.WEEK_OF_YEAR, -1);
        previousWeek = weekFrom(start, false);
    }

    private WeekBean weekFrom(Calendar start, boolean current) {
        Calendar end = (Calendar) start.clone();
        // Adding days rather than hours keeps the end at local midnight across a daylight-saving
        // change.
        end.add(Calendar.DAY_OF_MONTH, 7);
        long startMillis = start.getTimeInMillis();
        // One second before the next Monday, so Sunday 23:59:59.
        long endMillis = end.getTimeInMillis() - 1000;
        String title = DateFormatter.INSTANCE.formatDate(context, startMillis, 2) + " - "
                + DateFormatter.INSTANCE.formatDate(context, endMillis, 2);
        return new WeekBean(startMillis / 1000, endMillis / 1000, current, title);
    }

    /** The shown week. */
    public WeekBean getWeek() {
        return week;
    }

    /** The shown week (the later of the two compared). */
    public WeekBean getCurrentWeek() {
        return week;
    }

    public WeekBean getPreviousWeek() {
        return previousWeek;
    }
}
