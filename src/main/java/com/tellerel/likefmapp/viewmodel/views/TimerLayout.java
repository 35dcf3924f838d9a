/*
 * Shows a days/hours/minutes/seconds countdown in a table whose child TextViews come from XML.
 * After inflation the layout looks up eight child views by id, and setText then fills each number
 * cell as two zero-padded digits. It also fills each label cell with one of three string forms
 * chosen from the value's last two digits. setText depends on onFinishInflate having found every
 * id.
 */
package com.tellerel.likefmapp.viewmodel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tellerel.likefmapp.R;

import java.util.Locale;

public class TimerLayout extends TableLayout {

    private TextView daysTv;
    private TextView hoursTv;
    private TextView minutesTv;
    private TextView secondsTv;
    private TextView daysLabelTv;
    private TextView hoursLabelTv;
    private TextView minutesLabelTv;
    private TextView secondsLabelTv;

    public TimerLayout(final Context context) {
        super(context);
    }

    public TimerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caches the children once inflation finishes. A layout lacking any of these ids leaves that
     * field null, and setText would fail on it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.daysTv = findViewById(R.id.days);
        this.hoursTv = findViewById(R.id.hours);
        this.minutesTv = findViewById(R.id.minutes);
        this.secondsTv = findViewById(R.id.seconds);
        this.daysLabelTv = findViewById(R.id.days_label);
        this.hoursLabelTv = findViewById(R.id.hours_label);
        this.minutesLabelTv = findViewById(R.id.minutes_label);
        this.secondsLabelTv = findViewById(R.id.seconds_label);
    }

    /**
     * Values wider than two digits print in full, since %02d only pads. The default locale
     * controls the digits.
     */
    public void setText(final int days, final int hours, final int minutes, final int seconds) {
        daysTv.setText(String.format(Locale.getDefault(), "%02d", days));
        hoursTv.setText(String.format(Locale.getDefault(), "%02d", hours));
        minutesTv.setText(String.format(Locale.getDefault(), "%02d", minutes));
        secondsTv.setText(String.format(Locale.getDefault(), "%02d", seconds));
        daysLabelTv.setText(getDayLabel(days));
        hoursLabelTv.setText(getHourLabel(hours));
        minutesLabelTv.setText(getMinuteLabel(minutes));
        secondsLabelTv.setText(getSecondLabel(seconds));
    }

    /**
     * Picks one of three forms from the tens and units digits. A tens digit of 1, or a units digit
     * of 0 or 5–9, gives day3; a units digit of 2–4 gives day2; otherwise, with a units digit of
     * 1, it gives day1. For example, 11 and 25 give day3, 23 gives day2, 21 gives day1.
     */
    private int getDayLabel(int days) {
        int dLastDigit = days / 10 % 10;
        int lastDigit = days % 10;
        if (dLastDigit == 1 || lastDigit == 0 || lastDigit >= 5) {
            return R.string.day3;
        } else {
            if (lastDigit == 2 || lastDigit == 3 || lastDigit == 4) {
                return R.string.day2;
            } else {
                return R.string.day1;
            }
        }
    }

    /**
     * Same three-way rule as getDayLabel, returning the hour string ids.
     */
    private int getHourLabel(int hours) {
        int dLastDigit = hours / 10 % 10;
        int lastDigit = hours % 10;
        if (dLastDigit == 1 || lastDigit == 0 || lastDigit >= 5) {
            return R.string.hour3;
        } else {
            if (lastDigit == 2 || lastDigit == 3 || lastDigit == 4) {
                return R.string.hour2;
            } else {
                return R.string.hour1;
            }
        }
    }

    /**
     * Same three-way rule, returning the minute string ids.
     */
    private int getMinuteLabel(int minutes) {
        int dLastDigit = minutes / 10 % 10;
        int lastDigit = minutes % 10;
        if (dLastDigit == 1 || lastDigit == 0 || lastDigit >= 5) {
            return R.string.minute3;
        } else {
            if (lastDigit == 2 || lastDigit == 3 || lastDigit == 4) {
                return R.string.minute2;
            } else {
                return R.string.minute1;
            }
        }
    }

    /**
     * Same three-way rule, returning the second string ids.
     */
    private int getSecondLabel(int seconds) {
        int dLastDigit = seconds / 10 % 10;
        int lastDigit = seconds % 10;
        if (dLastDigit == 1 || lastDigit == 0 || lastDigit >= 5) {
            return R.string.second3;
        } else {
            if (lastDigit == 2 || lastDigit == 3 || lastDigit == 4) {
                return R.string.second2;
            } else {
                return R.string.second1;
            }
        }
    }
}
