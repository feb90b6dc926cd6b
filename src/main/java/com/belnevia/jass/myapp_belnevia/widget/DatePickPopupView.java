/*
 * Shows a full-width, content-height, focusable popup that wraps an inflated calendar layout and
 * preselects yesterday. The confirm button reads the calendar's selected date, stores five
 * formatted strings of it through DateUtil, and dismisses. The cancel button selects yesterday
 * again, stores that date's strings the same way, and dismisses. Callers build it with createView
 * and read the strings through the getters once it closes.
 */
package com.belnevia.jass.myapp_belnevia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.DateUtil;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker PopupWindow; yesterday is selected by default.
 */
public class DatePickPopupView extends PopupWindow {

    private MaterialCalendarView mCalender;
    private Button mConfirmBtn;
    private Button mCancelBtn;
    /**
     * These fields are set only by the confirm and cancel handlers. Closing the popup any other
     * way leaves them unchanged, so they are still null if neither button has been pressed.
     */
    private String pickedDate;
    private String pickedTime;
    private String pickedWeek;
    private String pickedMonth;
    private String newDate;

    /**
     * The layout is inflated with a null parent, so the root's own layout params are ignored. The
     * MATCH_PARENT width and WRAP_CONTENT height passed here decide the popup's size.
     */
    public static DatePickPopupView createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.datepick_popup_view, null);
        return new DatePickPopupView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * The constructor is private, so createView is the only way to build the popup with its
     * inflated content.
     */
    private DatePickPopupView(View view, int width, int height, boolean focusable) {
        super(view, width, height, focusable);
        setAnimationStyle(R.style.PopupMenuAnimation);
        setOutsideTouchable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mCalender = (MaterialCalendarView) view.findViewById(R.id.datepick_view_calendarView);

        // The offset of -1 gives the default day of yesterday. It is wrapped in a Calendar because
        // the calendar view's selection call here takes a Calendar.
        Date yesterday = DateUtil.getOtherDate(-1);
        Calendar cal = Calendar.getInstance();
        cal.setTime(yesterday);
        mCalender.setDateSelected(cal, true);

        mConfirmBtn = (Button) view.findViewById(R.id.datepick_view_confirm);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five strings come from this one Date, so after confirm they describe the
                // same day.
                Date temp = mCalender.getSelectedDate().getDate();
                newDate = DateUtil.getNewDateStr(temp);
                pickedTime = DateUtil.getTimeStr(temp);
                pickedDate = DateUtil.getDateStr(temp);
                pickedWeek = DateUtil.getWeekStr(temp);
                pickedMonth = DateUtil.getMonthStr(temp);
                dismiss();
            }
        });


        mCancelBtn = (Button) view.findViewById(R.id.datepick_view_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel resets the selection back to yesterday
                mCalender.clearSelection();
                Calendar cal = Calendar.getInstance();
                Date yesterday = DateUtil.getOtherDate(-1);
                cal.setTime(yesterday);
                mCalender.setDateSelected(cal, true);

                // The date is read back from the calendar instead of reusing yesterday, so cancel
                // stores its strings in exactly the form confirm produces.
                Date temp = mCalender.getSelectedDate().getDate();
                newDate = DateUtil.getNewDateStr(temp);
                pickedTime = DateUtil.getTimeStr(temp);
                pickedDate = DateUtil.getDateStr(temp);
                pickedWeek = DateUtil.getWeekStr(temp);
                pickedMonth = DateUtil.getMonthStr(temp);
                dismiss();
            }
        });

    }

    public String getPickedDate(){
        return pickedDate;
    }

    /**
     * Returns the getNewDateStr form of the last stored date, or null if no button has been
     * pressed.
     */
    public String getnewPickedDate(){
        return newDate;
    }

    public String getPickedTime(){
        return pickedTime;
    }

    public String getPickedWeek(){
        return pickedWeek;
    }

    public String getPickedMonth(){
        return pickedMonth;
    }


}
