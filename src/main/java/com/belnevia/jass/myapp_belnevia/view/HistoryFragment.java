/*
 * Shows a user's sleep history as one of five chart views chosen from a popup menu: a day staging
 * line chart, day statistics as a pie chart plus a bar chart, weekly stacked bars, a monthly
 * efficiency line, and a waveform view that opens a separate activity for a picked time.
 * onCreateView reads the user and order IDs from MainActivity, sets the start date, wires the date
 * picker, time picker and menu, then builds every chart once in initChart. Each menu choice or
 * date change sends a SOAP request. Its callback parses the JSON reply into the duration, level or
 * efficiency fields and passes them to a setX method that redraws one chart, while a showX method
 * switches which charts are visible.
 */
package com.belnevia.jass.myapp_belnevia.view;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.activity.NaoDianBoActivity;
import com.belnevia.jass.myapp_belnevia.util.DateUtil;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtilsSleep;
import com.belnevia.jass.myapp_belnevia.widget.DatePickPopupView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Also serves as the selection listener for all five charts; selections are only logged.
 */
public class HistoryFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Pie slice labels, indexed by setDayData as 0 for REM, 1 for deep and 2 for light sleep, each
     * with its reference share.
     */
    protected String[] mParties = new String[] {
            "REM期(参考值:15%)", "深睡期(参考值:25%)", "浅睡期(参考值:60%)"

    };
    /**
     * Week x-axis labels; bars sit at x = 1 to 7, so the blank first and last entries pad the axis
     * range of 0 to 8.
     */
    protected String[] mWeeks = new String[] {
            " ","星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"," "
    };

    /**
     * TimeChart x-axis labels; bars sit at x = 1, 2 and 3, and the blank ends match the axis range
     * of 0 to 4.
     */
    protected String[] mPeriod = new String[] {
            "","REM期", "深睡期", "浅睡期",""
    };

    /**
     * FenQiChart y-axis labels indexed by the plotted value, which setFenQiData derives from the
     * server's level code, so index 1 is deep sleep and index 4 is awake.
     */
    protected String[] mFenqi = new String[] {
            "","深睡","浅睡", "R期", "清醒",""
    };
    /**
     * FenQiChart x-axis labels; every entry is empty, so the staging chart's x-axis shows no text.
     */
    protected String[] nFenqi = new String[] {
            "","", "", "", ""
    };
    private Button mPopMenuBtn;
    private Button timepicker;
    private TextView begintime,endtime;
    private LinearLayout timeline;
    private PopupMenu popupMenu;
    private PieChart DayChart;
    private BarChart WeekChart;
    private LineChart FenQiChart,MonthChart;
    private BarChart TimeChart;
    private TextView mPickedDateText;
    /**
     * Raw JSON objects from the last statistics reply, index-aligned with LowDuration,
     * DeepDuration and RDuration.
     */
    private JSONObject [] sleepdata;
    private Typeface mTfLight;
    private Typeface tf;
    private DatePickPopupView mDatePickView;
    /**
     * Date strings from the popup picker: pickedDate is sent to every request and shown as text;
     * newDate is only passed to the waveform activity.
     */
    private String pickedDate,newDate;
    private String pickedWeek;
    private String pickedMonth;
    private String pickedTime;
    /**
     * Per-record durations from GetSleepStatisticsV1, stored as floats from integer JSON values.
     * setTimeData and setDayData read only element 0.
     */
    private float[] LowDuration;
    public String ID;
    private String OrderID;
    private float[] DeepDuration;
    private float[] RDuration;
    /**
     * Monthly efficiency values, one per point of MonthChart; replaced by an empty array when the
     * reply has no data or fails.
     */
    protected float[] monthdata ;
    /**
     * Level and duration are parallel arrays from GetSleepInfoApp. Entry i means the sleep level
     * Level[i] lasted duration[i].
     */
    protected int[] Level;
    protected int[] duration;
    View mView ;
    /**
     * Raw level objects from GetSleepInfoApp, index-aligned with Level and duration.
     */
    private JSONObject[] tt;
    /**
     * The time picker dialog currently shown; ReadData dismisses it, and it is only set right
     * before it is shown.
     */
    private TimePickerDialog time;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fields copied from MainActivity on every view creation: ID is sent as the customer ID
        // for day staging, and OrderID is sent to the statistics and efficiency services.
        ID = MainActivity.ID;
        OrderID = MainActivity.Cli_ID;
        mView = inflater.inflate(R.layout.fragment_history_new,null);
        // Both fonts must load before initChart runs, because axis, legend and value styles are
        // built from mTfLight and tf.
        mTfLight = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Light.ttf");
        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        // All five date strings start from the same Date, so the day, week and month labels agree
        // until the picker changes them.
        Date temp = DateUtil.getOtherDate(0);
        newDate = DateUtil.getNewDateStr(temp);
        pickedTime =DateUtil.getTimeStr(temp);
        pickedDate = DateUtil.getDateStr(temp);
        pickedWeek =DateUtil.getWeekStr(temp);
        pickedMonth = DateUtil.getMonthStr(temp);
        mDatePickView = DatePickPopupView.createView(getContext());
        // Dismissing the date popup always returns to the day staging view and refetches it, even
        // when the picked date is unchanged.
        mDatePickView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopMenuBtn.setText("日分期");
                // The five strings are copied only when the day text differs, so a week or month
                // change that keeps the same day string leaves all five untouched.
                if(!pickedDate.equals(mDatePickView.getPickedDate())){
                    newDate = mDatePickView.getnewPickedDate();
                    pickedTime =mDatePickView.getPickedTime();
                    pickedDate = mDatePickView.getPickedDate();
                    pickedWeek = mDatePickView.getPickedWeek();
                    pickedMonth = mDatePickView.getPickedMonth();
                    mPickedDateText.setText(pickedDate);
                }
                // Reload uses pickedDate whatever the current menu view was, which is why the
                // button label is reset to day staging first.
                GetSleepInfoApp(ID,pickedDate);
                showFenqiChart();
            }
        });

        int[] location = new int[2];
        final int posX = location[0];
        final int posY = location[1] + 40;
        mView.getLocationOnScreen(location);
        Button mPickDateBtn = (Button) mView.findViewById(R.id.history_view_pick_data_btn);
        mPickDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               mDatePickView.showAtLocation(mView, Gravity.NO_GRAVITY, posX, posY);
            }
        });
        // The waveform view's time button. The chosen hour and minute, together with newDate, go
        // to ReadData.
        timepicker = (Button)mView.findViewById(R.id.timepicker);
        timepicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens preset to 13:47 in 24-hour mode; the last argument selects the
                // 24-hour layout.
                time = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener(){

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ReadData(newDate,hourOfDay,minute);
                    }},13,47, true);
                time.show();
            }
        });
        timeline = (LinearLayout)mView.findViewById(R.id.time_beginandend);
        begintime =(TextView)mView.findViewById(R.id.begin_time);
        endtime = (TextView)mView.findViewById(R.id.end_time);
        mPickedDateText = (TextView) mView.findViewById(R.id.history_view_picked_data_text);
        mPickedDateText.setText(pickedDate);
        mPopMenuBtn = (Button)mView.findViewById(R.id.select_item);
        mPopMenuBtn.setText("日分期");
        // Each tap builds a new PopupMenu. Its item listener is set after show(), which still
        // works because the listener is only read when an item is tapped.
        mPopMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.select_item:
                        popupMenu = new PopupMenu(getActivity(),view);
                        popupMenu.getMenuInflater().inflate(R.menu.popup_menu,popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()){
                                    // The month view shows pickedMonth as text but sends
                                    // pickedDate, with range "1", to the efficiency service.
                                    case R.id.month:
                                        mPopMenuBtn.setText("月统计");
                                        popupMenu.dismiss();
                                        mPickedDateText.setText(pickedMonth);
                                        begintime.setText("");
                                        endtime.setText("");
                                        // The fetch is sent before the view switches. MonthChart
                                        // only gets new data when the callback calls setMonthData.
                                        GetSleepEfficiency(OrderID,pickedDate,"1");
                                        showMonthChart();
                                    break;
                                    case R.id.week:
                                        mPopMenuBtn.setText("周统计");
                                        popupMenu.dismiss();
                                        mPickedDateText.setText(pickedWeek);
                                        begintime.setText("");
                                        endtime.setText("");
                                        // Week and day statistics call the same service and differ
                                        // only in the range code, "2" here and "3" for the day
                                        // view. Each reply redraws all three statistics charts.
                                        GetSleepStatisticsV1(OrderID,pickedDate,"2");
                                        showWeekChart();
                                        break;
                                    // The waveform view issues no request and leaves the begin and
                                    // end time labels as they were, unlike the other choices.
                                    case R.id.boxingtu:
                                        mPopMenuBtn.setText("波形图");
                                        popupMenu.dismiss();
                                        mPickedDateText.setText(pickedDate);
                                        showBoXingChart();
                                        break;
                                    case R.id.dayfenqi:
                                        mPopMenuBtn.setText("日分期");
                                        popupMenu.dismiss();
                                        mPickedDateText.setText(pickedDate);
                                        begintime.setText("");
                                        endtime.setText("");
                                        // Day staging is the only request keyed by the customer ID
                                        // instead of the order ID.
                                        GetSleepInfoApp(ID,pickedDate);
                                        showFenqiChart();
                                        break;
                                    case R.id.day:
                                        mPopMenuBtn.setText("日统计");
                                        popupMenu.dismiss();
                                        mPickedDateText.setText(pickedDate);
                                        begintime.setText("");
                                        endtime.setText("");
                                        GetSleepStatisticsV1(OrderID,pickedDate,"3");
                                        showDayChart();
                                        break;
                                }
                                // Returning false reports the tap as not consumed; the menu is
                                // already closed by the explicit dismiss in each case.
                                return false;
                            }
                        });
                        break;
                }
            }
        });
        // Chart fields are assigned only here, so every setX and showX method needs onCreateView
        // to have finished first.
        initChart();
        return mView;
    }
    /**
     * Configures the five charts once; later updates only swap their datasets. Every axis
     * formatter maps an axis value to a label by casting it to int and taking it modulo the array
     * length. For example, week value 3.0 gives mWeeks[3], and a value of 9 would wrap to index 0.
     */
    private void initChart(){
        FenQiChart = (LineChart) mView.findViewById(R.id.fenqichart);
        FenQiChart.setOnChartValueSelectedListener(this);

        FenQiChart.setDescription("——睡眠分期结构图");
        FenQiChart.setDescriptionTextSize(12f);
        FenQiChart.setNoDataTextDescription("没有所选日期的数据");

        FenQiChart.setDragDecelerationFrictionCoef(0.9f);
        FenQiChart.setDragEnabled(true);
        FenQiChart.setScaleEnabled(true);
        FenQiChart.setDrawGridBackground(false);
        FenQiChart.setHighlightPerDragEnabled(true);

        FenQiChart.setPinchZoom(true);
        FenQiChart.setBackgroundColor(Color.LTGRAY);

        // The x index of each staging point is a running count of 30-unit steps built by
        // setFenQiData, not a clock time.
        XAxis fqAxis = FenQiChart.getXAxis();
        fqAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        fqAxis.setTypeface(mTfLight);
        fqAxis.setLabelCount(5);
        fqAxis.setDrawGridLines(false);
        fqAxis.setAxisMinValue(0f);

        fqAxis.setTextColor(Color.BLACK);
        fqAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // With nFenqi all empty, every x label is blank whatever the index.
                return nFenqi[(int) value % nFenqi.length];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        YAxis fqleftAxis = FenQiChart.getAxisLeft();

        fqleftAxis.setTypeface(mTfLight);
        fqleftAxis.setTextColor(Color.BLACK);
        fqleftAxis.setLabelCount(4);
        // Y range 0 to 5 spans the plotted staging values 1 to 4 and the blank ends of mFenqi.
        fqleftAxis.setAxisMaxValue(5);
        fqleftAxis.setAxisMinValue(0f);
        fqleftAxis.setDrawGridLines(true);
        fqleftAxis.setGranularityEnabled(true);
        fqleftAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // A y value of 4, which is level code 1 after the mapping in setFenQiData, selects
                // mFenqi[4].
                return mFenqi[(int) value % mFenqi.length];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis fqrightAxis = FenQiChart.getAxisRight();
        fqrightAxis.setEnabled(false);
        FenQiChart.animateX(2500);

        // Pie chart for one day's sleep stage shares, filled by setDayData.
        DayChart = (PieChart) mView.findViewById(R.id.daychart);

        // Percent mode divides each slice by the total. setDayData already passes percentages
        // summing to 100, so the displayed values are unchanged.
        DayChart.setUsePercentValues(true);
        DayChart.setDescription("");
        DayChart.setExtraOffsets(5, 10, 5, 5);

        DayChart.setDragDecelerationFrictionCoef(0.95f);

        DayChart.setCenterTextTypeface(mTfLight);
        DayChart.setCenterText(generateCenterSpannableText());

        // This later call replaces the offsets set a few lines earlier, so only 20, 0, 20, 0
        // applies.
        DayChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);

        DayChart.setDrawHoleEnabled(true);
        DayChart.setHoleColor(Color.WHITE);

        DayChart.setTransparentCircleColor(Color.WHITE);
        DayChart.setTransparentCircleAlpha(110);

        DayChart.setHoleRadius(58f);
        DayChart.setTransparentCircleRadius(61f);

        DayChart.setDrawCenterText(true);

        DayChart.setRotationAngle(0);
        DayChart.setRotationEnabled(true);
        DayChart.setHighlightPerTapEnabled(true);

        DayChart.setDrawSliceText(false);
        DayChart.setOnChartValueSelectedListener(this);

        DayChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = DayChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(12f);
        l.setYEntrySpace(5f);
        l.setYOffset(6f);

        // Bar chart of the first statistics record's stage durations in hours, shown together with
        // DayChart.
        TimeChart = (BarChart) mView.findViewById(R.id.sleeptime);
        TimeChart.setOnChartValueSelectedListener(this);
        TimeChart.setDrawBarShadow(false);
        TimeChart.setDrawValueAboveBar(true);
        TimeChart.setDescription("");
        TimeChart.setPinchZoom(false);
        TimeChart.setDrawGridBackground(false);
        XAxis txAxis = TimeChart.getXAxis();
        txAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        txAxis.setTypeface(mTfLight);
        txAxis.setDrawGridLines(false);
        txAxis.setLabelCount(3);
        txAxis.setAxisMinValue(0f);
        txAxis.setAxisMaxValue(4f);
        // Bars at x = 1, 2, 3 select mPeriod[1] to mPeriod[3]. The axis ends at 0 and 4 hit the
        // blank entries.
        txAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mPeriod[(int) value % mPeriod.length];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis tleftAxis = TimeChart.getAxisLeft();
        tleftAxis.setTypeface(mTfLight);
        tleftAxis.setDrawGridLines(false);
        tleftAxis.setAxisMinValue(0f);

        YAxis trightAxis = TimeChart.getAxisRight();
        trightAxis.setEnabled(false);

        Legend tl = TimeChart.getLegend();
        tl.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        tl.setForm(Legend.LegendForm.SQUARE);
        tl.setFormSize(9f);
        tl.setTextSize(11f);
        tl.setXEntrySpace(4f);

        // Stacked bar chart with one bar per statistics record, filled by setWeekData.
        WeekChart = (BarChart) mView.findViewById(R.id.weekchart);

        WeekChart.setOnChartValueSelectedListener(this);
        WeekChart.setDrawBarShadow(false);
        WeekChart.setDrawValueAboveBar(true);
        WeekChart.setDescription("");
        WeekChart.setPinchZoom(false);
        WeekChart.setDrawGridBackground(false);

        XAxis xAxis = WeekChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        // The range 0 to 8 leaves room for seven bars at x = 1 to 7, labelled from mWeeks[1] to
        // mWeeks[7].
        xAxis.setAxisMinValue(0f);
        xAxis.setAxisMaxValue(8f);
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mWeeks[(int) value % mWeeks.length];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis leftAxis = WeekChart.getAxisLeft();
        leftAxis.setTypeface(mTfLight);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = WeekChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend wl = WeekChart.getLegend();
        wl.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        wl.setForm(Legend.LegendForm.SQUARE);
        wl.setFormSize(9f);
        wl.setTextSize(11f);
        wl.setXEntrySpace(4f);


        // Line chart of efficiency per point, filled by setMonthData with at least 30 points.
        MonthChart = (LineChart) mView.findViewById(R.id.monthchart);
        MonthChart.setOnChartValueSelectedListener(this);
        MonthChart.setDescription("——睡眠效率(参考值:>90%)");
        MonthChart.setDescriptionTextSize(12f);
        MonthChart.setNoDataTextDescription("You need to provide data for the chart.");
        MonthChart.setTouchEnabled(true);
        MonthChart.setDragDecelerationFrictionCoef(0.9f);
        MonthChart.setDragEnabled(true);

        MonthChart.setScaleEnabled(true);
        MonthChart.setDrawGridBackground(false);
        MonthChart.setHighlightPerDragEnabled(true);
        MonthChart.setPinchZoom(true);
        MonthChart.setBackgroundColor(Color.LTGRAY);
        Legend ml = MonthChart.getLegend();
        ml.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        ml.setForm(Legend.LegendForm.CIRCLE);
        ml.setTypeface(mTfLight);
        ml.setTextSize(11f);
        ml.setTextColor(Color.WHITE);



        // Dashed reference line at 90 on the 0 to 100 efficiency axis. Existing limit lines are
        // removed first so only this one is drawn.
        LimitLine ll1 = new LimitLine(90f, "90%");
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.setTypeface(tf);


        XAxis mxAxis = MonthChart.getXAxis();
        mxAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mxAxis.setTypeface(mTfLight);
        // The x-axis shows about ten labels across the 30 or more padded points.
        mxAxis.setLabelCount(10);
        mxAxis.setTextColor(Color.BLACK);
        mxAxis.setAvoidFirstLastClipping(true);
        mxAxis.setDrawGridLines(false);
        mxAxis.setEnabled(true);
        YAxis mleftAxis = MonthChart.getAxisLeft();
        mleftAxis.setTypeface(mTfLight);
        mleftAxis.removeAllLimitLines();
        mleftAxis.addLimitLine(ll1);
        mleftAxis.setTextColor(Color.BLACK);
        mleftAxis.setAxisMaxValue(100f);
        mleftAxis.setAxisMinValue(0f);
        mleftAxis.setDrawGridLines(true);
        mleftAxis.setGranularityEnabled(true);
        YAxis mrightAxis = MonthChart.getAxisRight();
        mrightAxis.setEnabled(false);
        MonthChart.animateX(2500);
    }
    /**
     * Only reached from the time picker callback, so time is already assigned when it is dismissed
     * here.
     */
    public void ReadData(String date,int hour,int minu) {
        // Passes the picked date and time as extras. Renaming a key changes what the launched
        // activity receives under that name.
        time.dismiss();
        Intent intent = new Intent(getActivity(), NaoDianBoActivity.class);
        intent.putExtra("Date",date);
        intent.putExtra("Hour",hour);
        intent.putExtra("Minute",minu);
        startActivity(intent);
    }
    /**
     * Requests per-record stage durations for an order and date; nRange picks the period ("2"
     * week, "3" day from the menu). Every outcome except a network or JSON failure redraws
     * TimeChart, DayChart and WeekChart from the duration fields.
     */
    public void GetSleepStatisticsV1(final String strClinicOrderID, final String strSleepDate,final String nRange) {
        Log.i("GetSleepStatisticsV1", "start get weekly Summary data");
        HashMap<String, String> hashMap = new HashMap<>();
        // Keys are the SOAP parameter names sent to the service, and the fourth argument of
        // callWebService is the callback.
        hashMap.put("nRange", nRange);
        hashMap.put("strSleepDate", strSleepDate);
        hashMap.put("strClinicOrderID", strClinicOrderID);


        WebServiceUtilsSleep.callWebService("http://203.0.113.10:180/SleepDataMgr.asmx",
                "GetSleepStatisticsV1", hashMap, new WebServiceUtilsSleep
                        .WebServiceCallBack() {


                    @Override
                    public void callBack(SoapObject result) {

                        Log.i("GetSleepStatisticsV1", "run the callback");
                        // A null result from parseSoapObject is treated as a network error, with
                        // no chart update.
                        String back = WebServiceUtilsSleep.parseSoapObject(result, "GetSleepStatisticsV1");
                        try {
                            JSONObject object = null;
                            if (back == null) {
                                Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
                            } else {
                                object = new JSONObject(back);
                                if (object.getString("Success").equals("true")) {
                                    // A JSON null in this field reads back as the text "null". In
                                    // that case all three charts are redrawn from empty arrays, so
                                    // the old data disappears.
                                    if(object.getString("SleepStatistics").equals("null"))
                                    {
                                        LowDuration = new float[0];
                                        DeepDuration = new float[0];
                                        RDuration = new float[0];
                                        setTimeData(LowDuration,DeepDuration,RDuration);
                                        setDayData(LowDuration,DeepDuration,RDuration);
                                        setWeekData(LowDuration,DeepDuration,RDuration);
                                        Toast.makeText(getActivity(), "没有对应日期的数据", Toast.LENGTH_LONG).show();
                                    }
                                    else {

                                        // Each element must carry integer LowDuration,
                                        // DeepDuration and RDuration fields; a missing one throws
                                        // and skips the chart update.
                                        JSONArray SleepStatistics = object.getJSONArray("SleepStatistics");

                                        // All four arrays are sized from the reply, so index i
                                        // refers to the same record in each.
                                        sleepdata = new JSONObject[SleepStatistics.length()];
                                        LowDuration = new float[SleepStatistics.length()];
                                        DeepDuration = new float[SleepStatistics.length()];
                                        RDuration = new float[SleepStatistics.length()];
                                        for (int i = 0; i < SleepStatistics.length(); i++) {
                                            Log.i("GetSleepStatisticsV1", "i =" + i);
                                            Log.i("GetSleepStatisticsV1", "level=" + SleepStatistics.getJSONObject(i));
                                            sleepdata[i] = SleepStatistics.getJSONObject(i);
                                            LowDuration[i] = sleepdata[i].getInt("LowDuration");
                                            DeepDuration[i] = sleepdata[i].getInt("DeepDuration");
                                            RDuration[i] = sleepdata[i].getInt("RDuration");
                                        }

                                        // The day charts read only index 0 while the week chart
                                        // uses every index. A reply of three records draws three
                                        // stacked bars but only the first record's day breakdown.
                                        setTimeData(LowDuration, DeepDuration, RDuration);
                                        setDayData(LowDuration, DeepDuration, RDuration);
                                        setWeekData(LowDuration, DeepDuration, RDuration);

                                    }
                                }else {
                                    // When Success is not "true" the charts are cleared before the
                                    // server's Error text is shown.
                                    LowDuration = new float[0];
                                    DeepDuration = new float[0];
                                    RDuration = new float[0];
                                    setTimeData(LowDuration,DeepDuration,RDuration);
                                    setDayData(LowDuration,DeepDuration,RDuration);
                                    setWeekData(LowDuration,DeepDuration,RDuration);
                                    Toast.makeText(getActivity(), object.getString("Error"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.i("GetSleepStatisticsV1", "json e");
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "连接服务器遇到问题", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }
    /**
     * Sends the same date and order parameters as the statistics call; a successful reply is only
     * logged and no field or chart changes.
     */
    public void GetSleepInfo(final String strClinicOrderID, final String strCaptureDate) {
        Log.i("GetSleepData", "start get GetSleepInfo data");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("strSleepDate", strCaptureDate);
        hashMap.put("strClinicOrderID", strClinicOrderID);


        WebServiceUtilsSleep.callWebService("http://203.0.113.10:180/SleepDataMgr.asmx",
                "GetSleepInfo", hashMap, new WebServiceUtilsSleep
                        .WebServiceCallBack() {


                    @Override
                    public void callBack(SoapObject result) {

                        Log.i("GetSleepInfo", "run the callback");
                        String back = WebServiceUtilsSleep.parseSoapObject(result, "GetSleepInfo");
                        try {
                            JSONObject object = null;
                            if (back == null) {
                                Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
                            } else {
                                object = new JSONObject(back);
                                if (object.getString("Success").equals("true")) {
                                    Log.i("GetSleepInfo", "OKOKOKOK");
                                }else {
                                    Toast.makeText(getActivity(), object.getString("Error"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.i("GetSleepInfo", "json e");
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "连接服务器遇到问题", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }

    /**
     * Same request shape as GetSleepInfo; the reply is only checked for Success and logged.
     */
    public void GetSleepData(final String strClinicOrderID, final String strCaptureDate) {
        Log.i("GetSleepData", "start get GetSleepData data");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("strSleepDate", strCaptureDate);
        hashMap.put("strClinicOrderID", strClinicOrderID);


        WebServiceUtilsSleep.callWebService("http://203.0.113.10:180/SleepDataMgr.asmx",
                "GetSleepData", hashMap, new WebServiceUtilsSleep
                        .WebServiceCallBack() {


                    @Override
                    public void callBack(SoapObject result) {

                        Log.i("GetSleepData", "run the callback");
                        String back = WebServiceUtilsSleep.parseSoapObject(result, "GetSleepData");
                        try {
                            JSONObject object = null;
                            if (back == null) {
                                Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
                            } else {
                                object = new JSONObject(back);
                                if (object.getString("Success").equals("true")) {
                                    Log.i("GetSleepData", "OKOKOKOK");
                                }else {
                                    Toast.makeText(getActivity(), object.getString("Error"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.i("GetSleepData", "json e");
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "连接服务器遇到问题", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }

    /**
     * Requests efficiency values for an order and date; the menu sends range "1". Every parsed
     * outcome replaces monthdata and redraws MonthChart.
     */
    public void GetSleepEfficiency(final String strClinicOrderID, final String strSleepDate,final String nRange) {
        Log.i("GetSleepEfficiency", "start get month Summary data");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("nRange", nRange);
        hashMap.put("strSleepDate", strSleepDate);
        hashMap.put("strClinicOrderID", strClinicOrderID);


        WebServiceUtilsSleep.callWebService("http://203.0.113.10:180/SleepDataMgr.asmx",
                "GetSleepEfficiency", hashMap, new WebServiceUtilsSleep
                        .WebServiceCallBack() {


                    @Override
                    public void callBack(SoapObject result) {

                        Log.i("GetSleepEfficiency", "run the callback");
                        String back = WebServiceUtilsSleep.parseSoapObject(result, "GetSleepEfficiency");
                        try {
                            JSONObject object = null;
                            if (back == null) {
                                Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
                            } else {
                                object = new JSONObject(back);
                                if (object.getString("Success").equals("true")) {

                                    // A JSON null reads back as "null"; MonthChart is then redrawn
                                    // as 30 zero points.
                                    if(object.getString("SleepEfficiency").equals("null"))
                                    {
                                        Toast.makeText(getActivity(), "没有对应日期的数据", Toast.LENGTH_LONG).show();
                                        monthdata = new float[0];
                                        setMonthData(monthdata);
                                 }
                                    else {

                                        JSONArray efficiency = object.getJSONArray("SleepEfficiency");
                                        Log.i("GetSleepEfficiency", "efficiency=" + efficiency);
                                        // The array is sized to the reply, so the chart gets
                                        // exactly one point per value plus zero padding.
                                        monthdata = new float[efficiency.length()];
                                        Log.i("GetSleepEfficiency", "efficiency=" + efficiency.length());
                                        for (int i = 0; i < efficiency.length(); i++) {

                                            // Values are read as int, so any fraction sent by the
                                            // server is dropped before plotting. For example, 87.6
                                            // becomes 87.
                                            monthdata[i] = efficiency.getInt(i);
                                        }
                                        setMonthData(monthdata);

                                    }


                                }else {
                                    monthdata = new float[0];
                                    setMonthData(monthdata);
                                    Toast.makeText(getActivity(), object.getString("Error"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.i("GetSleepEfficiency", "json e");
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "连接服务器遇到问题", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }
    /**
     * Requests one day's sleep staging for a customer from the customer service and feeds
     * SleepInfo.Analytic.Level into setFenQiData.
     */
    public void GetSleepInfoApp(final String strCustomerID, final String strCaptureDate) {
        Log.i("GetSleepInfoApp", "start get day sleep data");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("strCustomerID",strCustomerID);
        hashMap.put("strCaptureDate",strCaptureDate);


        // Uses WebServiceUtils rather than WebServiceUtilsSleep, so parsing goes through that
        // class's parseSoapObject.
        WebServiceUtils.callWebService("http://203.0.113.10:180/CustomerMgr.asmx",
                "GetSleepInfoApp", hashMap, new WebServiceUtils
                        .WebServiceCallBack() {


                    @Override
                    public void callBack(SoapObject result) {

                        Log.i("GetSleepInfoApp", "run the callback");
                        try {
                            String back = WebServiceUtils.parseSoapObject(result, "GetSleepInfoApp");
                                JSONObject object = null;
                                if (back == null) {
                                    Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
                                } else {
                                    object = new JSONObject(back);
                                    if (object.getString("Success").equals("true")) {
                                        // SleepInfo, Analytic and Level must all be present as
                                        // objects and arrays; any missing one throws before the
                                        // chart changes.
                                        JSONObject sleepinfo = object.getJSONObject("SleepInfo");
                                        JSONObject analytic = sleepinfo.getJSONObject("Analytic");
                                        JSONArray level = analytic.getJSONArray("Level");
                                        // All three arrays are rebuilt at the reply's length; each
                                        // Level element must carry integer Duration and Level
                                        // fields.
                                        tt =new JSONObject[level.length()];
                                        duration = new int[level.length()];
                                        Level = new int[level.length()];
                                        for (int i=0;i<level.length();i++) {

                                            Log.i("GetSleepInfoApp","i ="+i);
                                            Log.i("GetSleepInfoApp","level="+level.getJSONObject(i));
                                            tt[i]=level.getJSONObject(i);
                                            duration[i] = tt[i].getInt("Duration");
                                            Level[i] = tt[i].getInt("Level");
                                        }
                                        // The chart is redrawn before the diagnostic logs. A
                                        // missing key among those logged fields still throws after
                                        // the chart has been updated.
                                        setFenQiData(duration,Level);
                                        for (int i=0;i<level.length();i++) {
                                            Log.i("GetSleepInfoApp","duration[] ="+duration[i]);
                                            Log.i("GetSleepInfoApp","Level[] ="+Level[i]);
                                        }
                                        Log.i("GetSleepInfoApp","ClinicOrderID="+sleepinfo.getString("ClinicOrderID"));
                                        Log.i("GetSleepInfoApp","CaptureDate="+sleepinfo.getString("CaptureDate"));
                                        Log.i("GetSleepInfoApp","Duration="+sleepinfo.getString("Duration"));
                                        Log.i("GetSleepInfoApp","FileName="+sleepinfo.getString("FileName"));
                                        Log.i("GetSleepInfoApp","Version="+analytic.getString("Version"));
                            }else{
                                        // On failure the staging chart is cleared through empty
                                        // arrays before the Error text is shown.
                                        duration = new int[0];
                                        Level = new int[0];
                                        setFenQiData(duration,Level);
                                Toast.makeText(getActivity(),object.getString("Error"),Toast.LENGTH_SHORT).show();
                            }

                            }
                        } catch (JSONException e) {
                            Log.i("GetSleepInfoApp", "json e");
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "连接服务器遇到问题", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }
    /**
     * Requests raw capture data for a customer and date; the reply's fields are only logged.
     */
    public void GetSleepDataApp(final String strID,final String strDate) {
        Log.i("GetSleepData", "start get sleep data");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("strCustomerID",strID);
        hashMap.put("strCaptureDate",strDate);


        WebServiceUtils.callWebService("http://203.0.113.10:180/CustomerMgr.asmx",
                "GetSleepDataApp", hashMap, new WebServiceUtils
                        .WebServiceCallBack() {


                    @Override
                    public void callBack(SoapObject result) {

                        Log.i("GetSleepData", "run the callback");
                        try {
                            String back = WebServiceUtils.parseSoapObject(result, "GetSleepDataApp");

                                JSONObject object = null;
                                if (back == null) {
                                    Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_LONG).show();
                                } else {
                                    object = new JSONObject(back);
                                    if (object.getString("Success").equals("true")) {

                                        // This local sleepdata hides the field of the same name,
                                        // which this method leaves unchanged.
                                        JSONObject sleepdata = object.getJSONObject("SleepData");
                                        JSONObject level = sleepdata.getJSONObject("Level");
                                        Log.i("GetSleepData","CaptureDate="+sleepdata.getString("CaptureDate"));
                                        Log.i("GetSleepData","CaptureTime="+level.getString("CaptureTime"));
                                        Log.i("GetSleepData","Duration="+level.getString("Duration"));
                                        Log.i("GetSleepData","Level="+level.getString("Level"));
                                        Log.i("GetSleepData","Color="+level.getString("Color"));
                                        Log.i("GetSleepData","NDData"+sleepdata.getDouble("NDData"));
                                        Log.i("GetSleepData","XDData"+sleepdata.getInt("XDData"));
                                        sleepdata.getString("NDData");

                            }else{
                                        Toast.makeText(getActivity(),object.getString("Error"),Toast.LENGTH_SHORT).show();
                            }

                            }
                        } catch (JSONException e) {
                            Log.i("GetSleepData", "json e");
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "连接服务器遇到问题", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

    }
    /**
     * Expands each stage segment into one point per 30 units of duration and maps level codes to y
     * values: 1 to 4, 2 to 2, 3 to 1, 4 to 3. For example, durations {95, 60} with levels {3, 1}
     * give three points at y = 1 (x = 0 to 2), then two at y = 4 (x = 3 to 4).
     */
    private void setFenQiData(int[] duration,int[]level) {
        ArrayList<Entry> yValus = new ArrayList<>();
        int index =0;
        for (int i=0;i<duration.length;i++) {
            // Integer division drops the remainder, so a segment shorter than 30 adds no point and
            // the next segment starts at the same x.
            for (int j = 0;j< duration[i]/30;j++) {
                // Codes other than 1 to 4 add no point and do not advance index, so the next valid
                // segment joins directly to the previous one.
                switch (level[i]) {
                    case 1:
                        yValus.add(new Entry(index++, level[i] + 3));
                        break;
                    case 2:
                        yValus.add(new Entry(index++, level[i]));
                        break;
                    case 3:
                        yValus.add(new Entry(index++, level[i] - 2));
                        break;
                    case 4:
                        yValus.add(new Entry(index++, level[i] - 1));
                        break;
                    default:
                        break;
                }
            }
        }

        // After the first call the existing dataset is reused and only its values are replaced,
        // keeping the styling set below. Both notify calls are needed so the data and the chart
        // recompute their ranges.
        if (FenQiChart.getData() != null &&
                FenQiChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) FenQiChart.getData().getDataSetByIndex(0);
            set.setValues(yValus);
            FenQiChart.getData().notifyDataChanged();
            FenQiChart.notifyDataSetChanged();
        } else {
            // First call only: builds the single styled dataset that later calls will reuse.
            LineDataSet set = new LineDataSet(yValus, "——睡眠分期结构图----");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setColor(ColorTemplate.getHoloBlue());
            set.setLineWidth(1.5f);
            set.setDrawCircles(false);
            set.setFillAlpha(65);
            set.setFillColor(ColorTemplate.getHoloBlue());
            set.setHighLightColor(Color.rgb(244, 117, 117));

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData data = new LineData(dataSets);
            FenQiChart.setData(data);
        }
        FenQiChart.invalidate();
    }

    /**
     * Plots one point per value at x = 0, 1, 2 and so on, then pads with zeros up to x = 29. For
     * example, 12 values give real points at 0 to 11 and zeros at 12 to 29. More than 30 values
     * are all kept, with no padding.
     */
    private void setMonthData(float[] mdata) {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        int  i ;
        for (i = 0; i < mdata.length; i++) {

            yVals1.add(new Entry(i,mdata[i]));
        }
        // i carries over from the first loop, so padding starts right after the last real value
        // and does nothing when 30 or more values exist.
        for (;i<30;i++) {
            yVals1.add(new Entry(i,0));
        }


        // Reuses dataset 0 once it exists, just as setFenQiData does.
        if (MonthChart.getData() != null &&
                MonthChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) MonthChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            MonthChart.getData().notifyDataChanged();
            MonthChart.notifyDataSetChanged();
        } else {

            LineDataSet set1 = new LineDataSet(yVals1, "睡眠效率(参考值:>90%)");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setDrawValues(false);
           set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);



            LineData data = new LineData(dataSets);

            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);

            MonthChart.setData(data);
        }
        MonthChart.invalidate();
    }

    /**
     * Builds one stacked bar per record at x = i + 1, stacking R, deep and light durations as
     * received, without unit conversion. The arrays must have equal lengths, because lowDuration
     * sets the loop bound.
     */
    private void setWeekData( float[] lowDuration, float[] deepDuration, float[] rDuration) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < lowDuration.length; i++) {
            // Stack order R, deep, light must match the order of the stack labels and colors set
            // below.
            yVals1.add(new BarEntry( i + 1f,new float[]{rDuration[i],deepDuration[i],lowDuration[i]}));
        }
        // Empty arrays give an empty entry list, which clears the bars when a dataset already
        // exists.
        if (WeekChart.getData() != null &&
                WeekChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) WeekChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            WeekChart.getData().notifyDataChanged();
            WeekChart.notifyDataSetChanged();
        } else {

            // The dataset label is empty because the legend uses the stack labels instead.
            BarDataSet set1 = new BarDataSet(yVals1,"");

            set1.setStackLabels(new String[]{"REM期(h)","深睡期(h)", "浅睡期(h)" });
            set1.setColors(new int[]{Color.rgb(153,204,204), Color.rgb(255,255,204), Color.rgb(255,204,153)});
            set1.setValueTextColor(Color.rgb(61, 165, 255));
            set1.setValueTextSize(10f);


            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);


            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);

            data.setBarWidth(.9f);

            WeekChart.setData(data);
        }
        WeekChart.invalidate();
    }

    /**
     * Shows the first record's three durations in hours as bars at x = 1 (R), 2 (deep) and 3
     * (light). With null or empty input it draws three zero bars instead of none.
     */
    private void setTimeData( float[] lowDuration, float[] deepDuration, float[] rDuration) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        float temp1,temp2,temp3;
        if(lowDuration == null || lowDuration.length == 0){
            temp1 = 0;
            temp2 = 0;
            temp3 = 0;
        }else {
            temp1 = lowDuration[0];
            // The duration is treated as seconds and converted to hours. For example, 5400 becomes
            // 1.5.
            temp1 = temp1/3600;
            temp2 = deepDuration[0];
            temp2 = temp2/3600;
            temp3 = rDuration[0];
            temp3 = temp3/3600;
        }


            // The bar order R, deep, light matches the mPeriod labels at positions 1 to 3.
            yVals1.add(new BarEntry(1f, temp3));
            yVals1.add(new BarEntry(2f, temp2));
            yVals1.add(new BarEntry(3f, temp1));

        // Reuses dataset 0 once it exists; the single color and label are set only on first
        // creation.
        if (TimeChart.getData() != null &&
                TimeChart.getData().getDataSetCount() > 0) {

            BarDataSet set1 = (BarDataSet) TimeChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            TimeChart.getData().notifyDataChanged();
            TimeChart.notifyDataSetChanged();
        } else {

            BarDataSet set1 = new BarDataSet(yVals1, "睡眠时长(h)");
            set1.setColors(new int[]{Color.rgb(153, 204, 204)});
            set1.setValueTextColor(Color.rgb(61, 165, 255));
            set1.setValueTextSize(10f);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);


            data.setValueTextSize(10f);
            data.setValueTypeface(mTfLight);

            data.setBarWidth(.9f);

            TimeChart.setData(data);
        }
        TimeChart.invalidate();
    }

    /**
     * Builds three slices from the first record, each duration as a percentage of their sum.
     * Unlike the other setters, it replaces the pie's data object on every call.
     */
    private void setDayData(float[] lowDuration, float[] deepDuration, float[] rDuration) {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        float temp1,temp2,temp3;
        if(lowDuration == null || lowDuration.length == 0){
            temp1 = 0;
            temp2 = 0;
            temp3 = 0;
        }else {
            // Example: light 18000, deep 7200, R 3600 sum to 28800, giving 62.5, 25 and 12.5.
            float temp =  (lowDuration[0] + deepDuration[0] + rDuration[0]);
            temp1 = 100 * (lowDuration[0]/temp);
            temp2 = 100 * (deepDuration[0]/temp);
            temp3 = 100 * (rDuration[0]/temp);
        }

            // Slice order is light, deep, R. The index expressions select mParties[2], [1] and
            // [0], which are the labels for those stages.
            entries.add(new PieEntry(temp1,
                    mParties[2 % mParties.length]));
            entries.add(new PieEntry(temp2,
                    mParties[1 % mParties.length]));
            entries.add(new PieEntry(temp3,
                    mParties[0 % mParties.length]));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);


        // Colors from five library templates plus holo blue; the three slices take colors from the
        // front of this list in order.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data2 = new PieData(dataSet);
        // PercentFormatter adds a percent sign to each slice's value; setUsePercentValues in
        // initChart makes the value a share of the total.
        data2.setValueFormatter(new PercentFormatter());
        data2.setValueTextSize(11f);
        data2.setValueTextColor(Color.BLACK);
        data2.setValueTypeface(tf);
        DayChart.setData(data2);

        // Clears any highlight left on the previous data, since the slices are rebuilt.
        DayChart.highlightValues(null);
        DayChart.invalidate();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    /**
     * Centre text for DayChart: the first three characters, a two-character title and its newline,
     * are drawn at 1.5x size. The rest is 1.2x, italic and holo blue.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("安眠\n睡眠分期统计");
        s.setSpan(new RelativeSizeSpan(1.5f), 0, 3, 0);
        s.setSpan(new RelativeSizeSpan(1.2f), 3, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 3, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), 3, s.length(), 0);
        return s;
    }

    /**
     * Shared by every chart that registers this fragment as listener; only logs the value, its x
     * position and the dataset index.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;
        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", xIndex: " + e.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }
    /**
     * Waveform view: shows the time picker button and the begin and end row, and hides all five
     * charts.
     */
    public void showBoXingChart (){
        timepicker.setVisibility(View.VISIBLE);
        timeline.setVisibility(View.VISIBLE);
        FenQiChart.setVisibility(View.GONE);
        TimeChart.setVisibility(View.GONE);
        DayChart.setVisibility(View.GONE);
        MonthChart.setVisibility(View.GONE);
        WeekChart.setVisibility(View.GONE);
    }
    /**
     * Day staging view: only FenQiChart is visible, and the time controls are hidden.
     */
    public void showFenqiChart (){
        FenQiChart.setVisibility(View.VISIBLE);
        timeline.setVisibility(View.GONE);
        timepicker.setVisibility(View.GONE);
        TimeChart.setVisibility(View.GONE);
        DayChart.setVisibility(View.GONE);
        MonthChart.setVisibility(View.GONE);
        WeekChart.setVisibility(View.GONE);
    }
    /**
     * Week view: only WeekChart is visible.
     */
    public void showWeekChart (){
        WeekChart.setVisibility(View.VISIBLE);
        timeline.setVisibility(View.GONE);
        timepicker.setVisibility(View.GONE);
        TimeChart.setVisibility(View.GONE);
        DayChart.setVisibility(View.GONE);
        MonthChart.setVisibility(View.GONE);
        FenQiChart.setVisibility(View.GONE);
    }
    /**
     * Day statistics view: the only view that shows two charts at once, the pie and the hours bar
     * chart.
     */
    public void showDayChart (){
        DayChart.setVisibility(View.VISIBLE);
        TimeChart.setVisibility(View.VISIBLE);
        timeline.setVisibility(View.GONE);
        timepicker.setVisibility(View.GONE);
        WeekChart.setVisibility(View.GONE);
        MonthChart.setVisibility(View.GONE);
        FenQiChart.setVisibility(View.GONE);
    }
    /**
     * Month view: only MonthChart is visible.
     */
    public void showMonthChart (){
        MonthChart.setVisibility(View.VISIBLE);
        timeline.setVisibility(View.GONE);
        timepicker.setVisibility(View.GONE);
        TimeChart.setVisibility(View.GONE);
        WeekChart.setVisibility(View.GONE);
        DayChart.setVisibility(View.GONE);
        FenQiChart.setVisibility(View.GONE);
    }
}
