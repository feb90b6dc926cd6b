/*
 * Replays a stored brain-wave recording as a scrolling line chart. onCreate reads the chosen date,
 * hour and minute from the Intent and sets up an empty chart with a fixed left axis. ReadFileData
 * then picks the matching file under the BLE2 folder, opens it and schedules a timer. Each tick
 * posts timelyreadfile to the UI thread, which reads the next 60-character record into finalData.
 * addEntry then decodes that record into eight samples and appends them to the chart. The reader
 * and task are shared fields, released at end of file or in onDestroy.
 */
package com.belnevia.jass.myapp_belnevia.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NaoDianBoActivity extends BaseActivity {
    /**
     * Chart data, fetched lazily from the chart on the first addEntry call and reused afterwards.
     */
    private LineData data;
    private ILineDataSet mDataSet;
    private LineChart NaoChart;
    /**
     * Selected day as yyyyMMdd text, compared with characters 17–25 of each recording's file name.
     */
    private String date;
    /**
     * Hour and minute to locate within that day; both default to 0 when the Intent lacks them.
     */
    private int hour;
    private int minu;
    private TextView begintime, endtime;

    /**
     * Repeating job that drives the reads. It is set to null once the file is exhausted or the
     * activity is destroyed, and the posted Runnable checks that before reading.
     */
    private TimerTask task;
    /**
     * Stays empty unless some file's time window covers the chosen time; ReadFileData uses that
     * emptiness to choose the no-match message.
     */
    private String fileName = "";//读取的数据名称
    /**
     * Set only when external storage is mounted; otherwise it stays empty and the opened path is
     * just "/" plus the file name.
     */
    private String newPath = ""; //文件存放路径
    /**
     * Buffer for one record, overwritten by each read in timelyreadfile and decoded by addEntry.
     */
    private char[] finalData = new char[60];//每次读取的字符
    protected Typeface mTfLight;
    /**
     * One timer for the whole activity; cancelled in onDestroy so no ticks run after the screen is
     * gone.
     */
    private final Timer timer0 = new Timer();
    private FileReader reader = null;
    /**
     * Opened in ReadFileData, read by timelyreadfile, and closed either at end of file or in
     * onDestroy.
     */
    private BufferedReader bufr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_naodianbo);
        begintime = (TextView) findViewById(R.id.begin_time);
        endtime = (TextView) findViewById(R.id.end_time);

        date = getIntent().getStringExtra("Date");
        hour = getIntent().getIntExtra("Hour", 0);
        minu = getIntent().getIntExtra("Minute", 0);
        mTfLight = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Light.ttf");//改变字体

        NaoChart = (LineChart) findViewById(R.id.naodianboxing);
        NaoChart.setNoDataTextDescription("没有所选日期的数据");
        NaoChart.setDescription("脑电波形图");
        NaoChart.setDescriptionTextSize(12f);

        NaoChart.setDrawGridBackground(false);
        NaoChart.setPinchZoom(true);
        // set an alternative background color
        NaoChart.setBackgroundColor(Color.LTGRAY);

        // add empty data
        LineData data0 = new LineData();
        data0.setValueTextColor(Color.WHITE);
        // Starting with empty data lets addEntry find it through getData and create the line data
        // set on first use.
        NaoChart.setData(data0);

        // get the legend (only possible after setting data)
        Legend nl = NaoChart.getLegend();
        nl.setForm(Legend.LegendForm.LINE);
        nl.setTypeface(mTfLight);
        nl.setTextColor(Color.WHITE);

        XAxis nx = NaoChart.getXAxis();
        nx.setEnabled(false);
        nx.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis ny = NaoChart.getAxisLeft();
        ny.setTypeface(mTfLight);
        ny.setTextColor(Color.WHITE);
        // The fixed range keeps the scale steady while samples scroll; the axis does not rescale
        // to fit incoming values.
        ny.setAxisMaxValue(150f);
        ny.setAxisMinValue(-150f);
        ny.setDrawGridLines(true);

        YAxis right = NaoChart.getAxisRight();
        right.setEnabled(false);

        // Reading starts only after the chart is configured, because the timer callbacks add
        // entries to it.
        ReadFileData(date, hour, minu);
    }


    /**
     * Finds the file for the chosen day and time, opens it, skips a 40-char header and starts the
     * timer. Each failure shows exactly one toast: no files, no brain files, no file for the date
     * (more than 7 days after the oldest file or not), no time match, or an error opening the
     * file.
     */
    private void ReadFileData(String date, int hour, int minu) {
        List<String> list = FileUtil.getBLE2FileList();

        List<String> sleeplist = new ArrayList<>();
        List<String> datalist = new ArrayList<>();

        boolean tag = false;

        // Joins the hour with the zero-padded minute into one number. Hour 9, minute 5 gives
        // "905", i.e. 905.0; hour 23, minute 40 gives 2340.0. These are compared with the
        // four-digit times in file names.
        double time_pick = Double.parseDouble(Integer.toString(hour) + String.format("%02d", minu));

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            newPath = Environment.getExternalStorageDirectory().toString() + File.separator + "BLE2";
        }
        if (list.size() != 0) {
            for (String name : list) {
                // Only names starting with "brain" are treated as recordings.
                if (name.startsWith("brain")) {
                    sleeplist.add(name);

                }
            }
            if (sleeplist.size() != 0) {
                // 实现文件名排序
                Collections.sort(sleeplist, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Sort key: dots become underscores, the name is split on underscores, and
                        // fields 2 and 3 are concatenated into one number, so "12" and "34" give
                        // 1234. Ascending order puts the smallest key first.
                        double a1 = Double.parseDouble(lhs.replace(".", "_").split("_")[2] + lhs.replace(".", "_").split("_")[3]);
                        double a2 = Double.parseDouble(rhs.replace(".", "_").split("_")[2] + rhs.replace(".", "_").split("_")[3]);
                        return a1 > a2 ? 1 : a1 == a2 ? 0 : -1;
                    }
                });
                // After sorting, characters 17–25 of the first name give its yyyyMMdd date, used
                // for the 7-day comparison.
                String temp = sleeplist.get(0).substring(17, 25);//文件名称的旧到新的排序
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                // Dividing epoch milliseconds by 86,400,000 turns each date into a day count, so
                // the rounded difference is in whole days; a selected date 10 days after the first
                // file's date sets tag.
                double data_current = sf.parse(date, new ParsePosition(0)).getTime() / 86400000.0;
                double data_file = sf.parse(temp, new ParsePosition(0)).getTime() / 86400000.0;
                // tag only changes which message appears when no file for the date exists; it
                // never blocks a matching file.
                if (Math.round(data_current - data_file) > 7) {
                    tag = true;
                }
                // 添加对应日期的文件进入一个新的列表
                for (String name : sleeplist) {
                    temp = name.substring(17, 25);
                    if (temp.equals(date)) {
                        datalist.add(name);
                    }

                }
                if (datalist.size() != 0) {
                    // 判断是该日的哪一道原始数据文件
                    for (String name : datalist) {
                        // Characters 26–30 and 33–37 hold the four-digit start and end times of
                        // the recording.
                        String temp_begin = name.substring(26, 30);
                        String temp_end = name.substring(33, 37);
                        double time_begin = Double.parseDouble(temp_begin);
                        double time_end = Double.parseDouble(temp_end);
                        // 过夜的记录（结束早于开始）跨过零点
                        if (time_begin <= time_end ? (time_pick >= time_begin) && (time_pick <= time_end)
                                : (time_pick >= time_begin) || (time_pick <= time_end)) {
                            fileName = name;
                            break;
                        }
                    }
                    if (fileName.length() != 0) {
                        // The timer thread only posts work to the UI thread. The null check drops
                        // posts that were queued before cancellation, so the closed reader is not
                        // read.
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                //图表只在主线程中改动
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (task != null) {
                                            timelyreadfile();
                                        }
                                    }
                                });
                            }
                        };
                        try {
                            char[] tempchar = new char[40];
                            reader = new FileReader(newPath + "/" + fileName);
                            bufr = new BufferedReader(reader);
                            // The first 40 characters are read once and discarded before any
                            // record is charted.
                            bufr.read(tempchar);
                            // The first tick comes after 100 ms, then one every 5 ms, each reading
                            // one 60-char record.
                            timer0.schedule(task, 100, 5);//每5毫秒读取一次
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "读取波形数据失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "没有对应时间段的波形图", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (tag) {
                        Toast.makeText(this, "请选择7天以内的日期", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "没有对应日期的波形图", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, "没有脑电数据", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the next record into finalData and charts it. At end of file (-1), it closes the
     * reader and cancels the task so no later tick reads. IOExceptions are only printed.
     */
    private void timelyreadfile() {
        try {

            // read can fill fewer than 60 chars; any positions not filled keep the previous
            // record's characters.
            if (bufr.read(finalData) != -1)
            {
                Log.i("History", "finaldata ="+String.valueOf(finalData));
                addEntry();
            } else {
                try {
                    if(bufr!=null)
                    {
                        bufr.close();
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends samples to data set 0, creating that set on first use. Records whose character 2 is
     * not a space (0x20) add nothing.
     */
    public void addEntry() {

        if (data == null) {
            data = NaoChart.getData();
        }

        if (data != null) {
            mDataSet = data.getDataSetByIndex(0);
            if (mDataSet == null) {
                mDataSet = createSetLine();
                data.addDataSet(mDataSet);
            }
            if (finalData[2] == 0x20) {
                int[] k = new int[16];
                int n = 0;
                // i runs 12, 15, …, 57, giving sixteen two-char hex pairs with one separator char
                // skipped after each, filling k[0..15].
                for (int i = 12; i < finalData.length - 1; i = i + 3) {

                    int a = finalData[i];
                    int b = finalData[i + 1];
                    // Letters above 0x40 map A→10 … F→15 and digits map '0'→0, so "3F" becomes
                    // 3*16+15 = 63.
                    if (a > 0x40) {
                        //如果是字母,那么我们计算如下
                        a = a - 0x41 + 10;
                    } else {
                        a = a - 0x30;
                    }

                    if (b > 0x40) {
                        //如果是字母,那么我们计算如下
                        b = b - 0x41 + 10;
                    } else {
                        b = b - 0x30;
                    }
                    k[n] = a * 16 + b;
                    n++;
                }
                int h=0;//标准时间对应脑电数据的时间序号
                float m;
                int out[] = new int[8];
                // j = 0, 2, …, 14 combines byte pairs big-endian into eight 16-bit values; k =
                // 0x01, 0x2C gives 300.
                for (int j = 0; j < 15; j += 2) {
                    out[h] = k[j] * 256 + k[j + 1];
                    // 标记值用前一个采样值代替
                    if ((out[h] == 0xAAAA || out[h] == 0xCCCC) && h != 0) {
                        out[h] = out[h - 1];
                    }

                    // Values above 32767 are read as signed 16-bit, then scaled by 0.143: 0xFFFF =
                    // 65535 becomes -1 and then -0.143, while 300 becomes 42.9.
                    if (out[h] > 32767) {
                        m = (float) ((out[h] - 65536) * 0.143);
                    } else {
                        m = (float) (out[h] * 0.143);
                    }
                    // h walks 0–7 over the eight samples and wraps after the last one.
                    if(h<7)
                    {
                        h++;
                    }else {
                        h=0;
                    }
                    Log.i("AcquisitionFragment", "  m[h]  = " + m);

                    // The x value is the set's current entry count, so samples take consecutive
                    // positions 0, 1, 2, …
                    data.addEntry(new Entry(mDataSet.getEntryCount(), m), 0);
                    data.notifyDataChanged();

                    // let the chart know it's data has changed
                    NaoChart.notifyDataSetChanged();

                    // limit the number of visible entries
                    NaoChart.setVisibleXRangeMaximum(4500);
                    // move to the latest entry
                    NaoChart.moveViewToX(data.getEntryCount());
                }
            }
        }
    }

    /**
     * Builds the single data set used at index 0: a left-axis blue line with no circles or value
     * labels.
     */
    private LineDataSet createSetLine() {

        LineDataSet set = new LineDataSet(null, "脑电数据");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setLineWidth(2f);
        // 设置小圆点消失
        set.setDrawCircles(false);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;

    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        timer0.cancel();// 需要在退回时结束定时器
        if (task != null) {
            task.cancel();// 需要在退回时结束定时器
            task = null;
        }
        // Closing here covers leaving before end of file; task is already null, so any Runnable
        // posted earlier skips its read.
        try {
            if (bufr != null) {
                bufr.close();// 未读完就退出时关闭文件
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
