/*
 * Supplies the rows of the day picker. Each row maps to a ScheduleDay in days, and an optional
 * "all days" row at position 0 shifts every day down by one. getDayAt does that mapping and is
 * shared by the label builders. formatDayLabel yields the closed label: a day name, a day plus
 * date, "today", or the day's own title. getDropDownSecondaryText yields the date line under each
 * dropdown row, or a first-to-last date range for the all-days row. Dates come from
 * ScheduleDay.begin in seconds and are formatted in the Chicago time zone by static formatters
 * shared by every instance. selectedIndex drives the highlight.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SpinnerBaseAdapter;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DayAdapter extends SpinnerBaseAdapter {
    /**
     * The locale and the formatters below are read through AppContext.context once, when the class
     * loads, so that context must be set before DayAdapter is first touched; later locale changes
     * do not reach them.
     */
    private static final Locale locale = AppContext.context.getResources().getConfiguration().locale;
    private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat(AppContext.context.getString(AppResources.StringRes.day_spinner_format_date), locale);
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat(AppContext.context.getString(AppResources.StringRes.day_spinner_format_date_short), locale);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat(AppContext.context.getString(AppResources.StringRes.day_spinner_format_day), locale);
    private static final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(AppContext.context.getString(AppResources.StringRes.day_spinner_format_day_of_the_month), locale);
    private static final SimpleDateFormat dayDateFormat = new SimpleDateFormat(AppContext.context.getString(AppResources.StringRes.day_spinner_format_day_date), locale);
    /**
     * Every formatter is pinned to this zone in the static block, and WhenFragment reuses it for
     * its own day comparisons, so labels and day matching agree on where a day starts.
     */
    final static TimeZone chicagoZone = TimeZone.getTimeZone("America/Chicago");

    static {
        fullDateFormat.setTimeZone(chicagoZone);
        dayFormat.setTimeZone(chicagoZone);
        dayOfMonthFormat.setTimeZone(chicagoZone);
        shortDateFormat.setTimeZone(chicagoZone);
        dayDateFormat.setTimeZone(chicagoZone);
    }

    /**
     * days may be null, in which case getCount reports 0; selectedIndex is the highlighted row;
     * includeAllDays adds the leading all-days row.
     */
    public List<ScheduleDay> days;
    public int selectedIndex = 0;
    public boolean includeAllDays;
    private String allDaysLabel, todayLabel;
    private Context context;

    public DayAdapter(Context context, List<ScheduleDay> days) {
        this.days = days;
        // Uppercased once with the device default locale, in the same way as the uppercased date
        // labels.
        this.todayLabel = context.getString(AppResources.StringRes.today).toUpperCase(Locale.getDefault());
        this.allDaysLabel = context.getString(AppResources.StringRes.all_days);
        this.context = context;
        customLayout = true;
    }

    @Override
    public int getCount() {
        if(days == null) {
            return 0;
        } else {
            int count = days.size();
            // Example: 4 days with includeAllDays gives 5 rows, row 0 being all days.
            if (includeAllDays) {
                count++;
            }
            return count;
        }
    }

    @Override
    public Object getItem(int position) {
        return getDayAt(position);
    }

    /**
     * With includeAllDays, position 0 returns null for the all-days row and position 3 returns
     * days.get(2). Without it, a position past the end is clamped, so position 7 on a 5-day list
     * returns days.get(4).
     */
    private ScheduleDay getDayAt(int position) {
        if (includeAllDays) {
            return position == 0 ? null : days.get(position - 1);
        } else {
            if (position >= days.size()) {
                position = days.size() - 1;
            }
            return days.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View dropDownView = super.getDropDownView(position, convertView, parent);
        // Highlighting follows selectedIndex rather than the spinner's own selection, so the owner
        // has to keep the two in step.
        final boolean isSelected = selectedIndex == position;
        dropDownView.setBackgroundResource(isSelected ? AppResources.ColorRes.main_fest_color : AppResources.DrawableRes.action_bar_spinner_item_selector);
        final TextView text1View = (TextView) dropDownView.findViewById(AppResources.IdRes.text1);
        final TextView text2View = (TextView) dropDownView.findViewById(AppResources.IdRes.text2);
        text1View.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
        text2View.setTextColor(isSelected ? Color.WHITE : Color.BLACK);
        return dropDownView;
    }

    @Override
    public CharSequence getPrimaryText(int position) {
        return formatDayLabel(position, false);
    }

    @Override
    public CharSequence getDropDownSecondaryText(int position) {
        String date;
        // The all-days row shows a range from the first day's begin to the last day's begin; a
        // null or empty list gives an empty string.
        if (includeAllDays && position == 0) {
            if (days != null && days.size() > 0) {
                ScheduleDay startDay = days.get(0);
                ScheduleDay endDay = days.get(days.size() - 1);

                // begin holds seconds; multiplying by 1000L turns it into milliseconds using long
                // arithmetic.
                Date begin = new Date(startDay.begin * 1000L);
                Date end = new Date(endDay.begin * 1000L);

                final TimeZone chicago = TimeZone.getTimeZone("America/Chicago");

                Calendar beginCal = Calendar.getInstance(chicago);
                beginCal.setTime(begin);

                Calendar endCal = Calendar.getInstance(chicago);
                endCal.setTime(end);

                String beginLabel = null;
                String endLabel = null;

                // Only the month field is compared. If both days fall in the same month, the label
                // is the first date in the full format, uppercased, then "-", then just the last
                // day's day of month. If the days span two months, both dates use the short
                // format.
                if (beginCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) {
                    //Same months.
                    beginLabel = fullDateFormat.format(begin).toUpperCase(Locale.getDefault());
                    endLabel = dayOfMonthFormat.format(end);
                } else {
                    //Different months.
                    beginLabel = shortDateFormat.format(begin).toUpperCase(Locale.getDefault());
                    endLabel = shortDateFormat.format(end).toUpperCase(Locale.getDefault());
                }

                date = beginLabel + "-" + endLabel;
            } else {
                date = "";
            }
        } else {

            ScheduleDay scheduleDay = getDayAt(position);

            // A titled day gets no date line (null); an untitled one shows its full date,
            // uppercased.
            if(scheduleDay.title == null || scheduleDay.title.isEmpty()) {
                Date start = new Date(scheduleDay.begin * 1000L);
                date = fullDateFormat.format(start).toUpperCase(Locale.getDefault());
                return date;

            } else {

                return null;
            }
        }

        return date;
    }

    @Override
    public CharSequence getItemText(int position) {
        return context.getString(AppResources.StringRes.menu_dates_spinner_title);
    }

    @Override
    public CharSequence getItemSecondaryText(int position) {
        return formatDayLabel(position, AppSettings.getInstance().isSingleDayMode());
    }

    /**
     * theThing picks the format for untitled days that are not today: true uses the day-and-date
     * format, false the day-only format. getPrimaryText always passes false; getItemSecondaryText
     * passes the single-day-mode setting.
     */
    private CharSequence formatDayLabel(int position, boolean theThing) {
        String label;
        if (includeAllDays && position == 0) {
            label = allDaysLabel;
        } else {
            ScheduleDay scheduleDay = getDayAt(position);
            Date begin = new Date(scheduleDay.begin * 1000L);
            if(scheduleDay.title == null || scheduleDay.title.isEmpty()) {
                Calendar start = Calendar.getInstance(chicagoZone, Locale.getDefault());
                start.setTime(begin);
                final Calendar now = TimeUtils.getFestivalCalendar();
                // A day counts as today when its begin, taken in Chicago time, matches the
                // TimeUtils festival calendar on year, month and day of month; a match overrides
                // both formats.
                boolean isToday = (start.get(Calendar.YEAR) == now.get(Calendar.YEAR) && start.get(Calendar.MONTH) == now.get(Calendar.MONTH) && start.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH));
                if (isToday) {
                    label = todayLabel;
                } else {
                    if (theThing) {
                        label = dayDateFormat.format(begin).toUpperCase(Locale.getDefault());
                    } else {
                        label = dayFormat.format(begin).toUpperCase(Locale.getDefault());
                    }
                }
            } else  {
                // A non-empty title bypasses the today check and both date formats.
                return scheduleDay.title;
            }

        }
        return label;
    }

    /**
     * Uses the same mapping as the rows, so with includeAllDays and selectedIndex 0 it returns
     * null.
     */
    public ScheduleDay getSelectedDay() {
        return getDayAt(selectedIndex);
    }
}
