/*
 * A fragment that shows two live line charts and a battery gauge for each of two Bluetooth
 * devices, all driven by local broadcasts. The receiver registered in onCreateView swaps each
 * device's placeholder layout for its chart on connect and back on disconnect, and sets the
 * battery views. Hex text from one data broadcast is decoded into signed 16-bit samples and
 * appended to lineChart. heartChart gets no device samples; a background thread plays a fixed demo
 * array into it every 500 ms. A Timer clears lineChart periodically by posting to AcqHandler,
 * because the chart must only be touched on the main thread.
 */
package com.belnevia.jass.myapp_belnevia.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.belnevia.jass.myapp_belnevia.R;
import com.belnevia.jass.myapp_belnevia.activity.DeviceListActivity;
import com.belnevia.jass.myapp_belnevia.activity.MainActivity;
import com.belnevia.jass.myapp_belnevia.widget.BatteryView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the chart selection listener only to log taps. Every view field below is assigned in
 * onCreateView, so the receiver and the chart methods assume a view has been created.
 */
@SuppressLint("ValidFragment")
public class AcquisitionFragment extends Fragment implements OnChartValueSelectedListener {
    /*界面布局*/
	protected Typeface mTfRegular;
	protected Typeface mTfLight;
	public LineChart lineChart,heartChart;
	public Button mBtn,btn_heart;
	/**
	 * Static, so they are shared by every instance; each new view overwrites them with its own
	 * popup and image view.
	 */
	public static MPoPuWindow puWindow;
	public static ImageView mIvThumb;
	private AcquisitionFragment acquisitionFragment;
	private RelativeLayout naodianain;
	private RelativeLayout xinlvain;
	
	/* 脑电定时器 */
	private final Timer timer2 = new Timer();
	/**
	 * Built in onCreateView and scheduled at most once on timer2, on the first connect of the
	 * second device.
	 */
	private TimerTask task2;
	/**
	 * Guards that single scheduling, because Timer.schedule throws IllegalStateException if the
	 * same TimerTask is scheduled twice.
	 */
	private boolean timerTag = true;
	
	/* 心率演示数据 */
	private int[] xinnum = { 90, 100, 90, 95, 90, 90, 93, 85, 150, 70, 85, 93,
			90, 100, 90, 90, 90, 90, 90, 90 };

	// 存放解析数据的变量
	private char[] finalData = new char[60];
	/**
	 * The LineData installed on lineChart by initChart; addEntryLine appends every decoded sample
	 * to its first data set.
	 */
	private LineData data;
	private ILineDataSet mDataSet;
	/**
	 * Index of the next xinnum value to plot; it wraps back to 0 in addEntryHeart.
	 */
	private int xintag = 0;

	// 定时更新脑电界面间隔 5min
	private long period = 300000;

	/**
	 * TimerTask.run executes on the Timer's own thread, so the clear request is sent here as
	 * message 1 and clearValues runs on the thread that owns this handler.
	 */
	Handler AcqHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("AcquisitionFragment","handleMessage()");
            if (msg.what == 1) {
            	//清空折线
            	lineChart.clearValues();
            }
        }
    };
    
	// 广播过滤器
	private static IntentFilter mIntentFilter() {
		// Eleven actions are listed, but onReceive acts only on seven of them; the rest are
		// received and ignored.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_BATTERY_AVAILABLE");
		intentFilter.addAction("com.belnevia.jass.myapp_belnevia.ACTION_GATT2_CONNECTED");
		intentFilter.addAction("com.belnevia.jass.myapp_belnevia.ACTION_GATT2_DISCONNECTED");
		intentFilter
				.addAction("com.belnevia.jass.myapp_belnevia.ACTION_GATT2_SERVICES_DISCOVERED");
		intentFilter.addAction("com.belnevia.jass.myapp_belnevia.ACTION_DATA2_AVAILABLE");
		intentFilter.addAction("com.belnevia.jass.myapp_belnevia.BATTERY_DATA_AVAILABLE");
		intentFilter.addAction("upload_data");
		return intentFilter;
	}

	/* 脑电、电量图标隐藏与显示、脑电电量实际大小 */
	private BatteryView nBatteryView, xBatteryView;
	/**
	 * Each action is tested with a separate if rather than else-if, so at most one branch matches
	 * per intent. Several branches show Toasts via getActivity(), so they rely on the fragment
	 * still being attached.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
				Toast.makeText(getActivity(), "心率设备已连接", Toast.LENGTH_SHORT)
						.show();
				xinlvain.setVisibility(View.GONE);
				heartChart.setVisibility(View.VISIBLE);
				// 显示心率设备动态图
				feedMultipleHeart();
				
			}
			if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				Toast.makeText(getActivity(), "心率设备已断开", Toast.LENGTH_SHORT)
						.show();
				heartChart.setVisibility(View.GONE);
				xinlvain.setVisibility(View.VISIBLE);
				xBatteryView.setPower(0);
			}
			// 心率电量
			if (action.equals("com.example.bluetooth.le.ACTION_BATTERY_AVAILABLE")) {
				xBatteryView.setPower(intent.getByteExtra(
						"com.example.bluetooth.le.EXTRA_DATA", (byte) 0x00));
			}

			// 脑电电量
			if (action.equals("com.belnevia.jass.myapp_belnevia.BATTERY_DATA_AVAILABLE")) {
				// The raw byte defaults to 0 if absent and is shifted and scaled, e.g. byte 75
				// gives (75 - 59) * 6.25 = 100, and byte 63 gives 4 * 6.25 = 25.
				float npower = intent.getByteExtra(
						"com.belnevia.jass.myapp_belnevia.EXTRA_DATA2", (byte) 0x00) - 59;
				npower = (float) (npower * 6.25);
				// With the scaling above, any byte of 62 or less gives 18.75 or below, so the
				// gauge turns red; 63 and up stays black.
				if (npower > 20) {
					nBatteryView.setColorBlack();
				} else {
					nBatteryView.setColorRed();
				}
				nBatteryView.setPower(npower);
			}

			if (action.equals("com.belnevia.jass.myapp_belnevia.ACTION_GATT2_CONNECTED")) {
				Toast.makeText(getActivity(), "脑电设备已连接", Toast.LENGTH_SHORT)
						.show();
				naodianain.setVisibility(View.GONE);
				lineChart.setVisibility(View.VISIBLE);
				// 启动定时清空脑电折线
				if(timerTag){
					timerTag = false;
					// First run after 100 ms, then every period. The task is never cancelled on
					// disconnect, so clearing continues until onDestroy.
					timer2.schedule(task2, 100, period);
				}
			}
			
			if (action.equals("com.belnevia.jass.myapp_belnevia.ACTION_GATT2_DISCONNECTED")) {
				Toast.makeText(getActivity(), "脑电设备已断开", Toast.LENGTH_SHORT)
						.show();
				lineChart.setVisibility(View.GONE);
				naodianain.setVisibility(View.VISIBLE);
				nBatteryView.setPower(0);
			}
			// 脑电数据动态图
			if (action.equals("com.belnevia.jass.myapp_belnevia.ACTION_DATA2_AVAILABLE")) {
				String txData0 = intent
						.getStringExtra("com.belnevia.jass.myapp_belnevia.EXTRA_DATA2");
				// Empty or missing text is skipped. Otherwise finalData is replaced, so its length
				// now follows the received string rather than the initial 60.
				if (!TextUtils.isEmpty(txData0)) {
					finalData = txData0.toCharArray();
					addEntryLine();
				}
			}
		}
	};

	/**
	 * Static and volatile because the demo loop thread in feedMultipleHeart reads it while other
	 * code may change it through setTag. Clearing it stops that loop after its current sleep.
	 */
	public static volatile boolean tag = true;

	private Thread thread;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		acquisitionFragment = this;

		// 注册接收广播（视图重建时先取消上次的注册）
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, mIntentFilter());

		// Inflated without a parent, so layout params from the XML root are not applied against
		// the container.
		final View mView = inflater.inflate(R.layout.fragment_acquisition_new,
				null);
		nBatteryView = (BatteryView) mView.findViewById(R.id.naodianbattery);
		xBatteryView = (BatteryView) mView.findViewById(R.id.xinlvbattery);
		naodianain = (RelativeLayout) mView.findViewById(R.id.naodianain);
		xinlvain = (RelativeLayout) mView.findViewById(R.id.xinlvain);
		heartChart = (LineChart) mView
				.findViewById(R.id.acquisition_line_chart_heart);
		lineChart = (LineChart) mView.findViewById(R.id.acquisition_line_chart);
		mTfRegular = Typeface.createFromAsset(getResources().getAssets(),
				"OpenSans-Regular.ttf");
		mTfLight = Typeface.createFromAsset(getResources().getAssets(),
				"OpenSans-Light.ttf");

		mBtn = (Button) mView.findViewById(R.id.acquisition_view_btn);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent newIntent = new Intent(getActivity(),
						DeviceListActivity.class);
				// Request code 1 picks a device for lineChart's source. Code 2, with the
				// is_heart_dev extra, is used for the heart device.
				startActivityForResult(newIntent, 1);
			}
		});

		btn_heart = (Button) mView.findViewById(R.id.btn_heart_connect);
		btn_heart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						DeviceListActivity.class);
				intent.putExtra("is_heart_dev", true);
				startActivityForResult(intent, 2);
			}
		});

		mIvThumb = (ImageView) mView.findViewById(R.id.head);
		mIvThumb.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A new popup is created on every long press and stored in the static puWindow.
				puWindow = new MPoPuWindow(getActivity(), getActivity());

				puWindow.showPopupWindow(mView
						.findViewById(R.id.acquisition_view_user_profile_head));
				puWindow.setOnGetTypeClckListener(new MPoPuWindow.onGetTypeClckListener() {

					@Override
					public void getType(MainActivity.Type type) {
						// Choices made in the popup are only written into MainActivity's static
						// fields; nothing in this fragment reads them back.
						MainActivity.type = type;
					}

					@Override
					public void getImgUri(Uri ImgUri, File file) {
						MainActivity.ImgUri = ImgUri;
						MainActivity.file = file;

					}
				});

				return true;
			}
		});

		mIvThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the host activity is not a MainActivity.
				MainActivity activity = (MainActivity) getActivity();
				activity.getDrawerLayout().openDrawer(Gravity.START);
			}
		});

		task2 = new TimerTask() {

			@Override
			public void run() {
				ClearNaoDianData();
			}
		};

		initChart();
		return mView;

	}

	/**
	 * Removing any queued message 1 before sending a new one keeps at most one pending clear in
	 * the handler queue.
	 */
	private void ClearNaoDianData(){
		AcqHandler.removeMessages(1);
        AcqHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Both charts get an empty LineData here so the add methods find non-null data; their data
	 * sets are created lazily on the first sample.
	 */
	private void initChart() {
		heartChart.setOnChartValueSelectedListener(this);
		heartChart.setNoDataText("无心率实时数据，请连接心率设备");
		heartChart.setNoDataTextColor(Color.BLACK);
		heartChart.setDescription("");
		heartChart.setTouchEnabled(true);
		heartChart.setDragEnabled(true);
		heartChart.setScaleEnabled(true);
		heartChart.setDrawGridBackground(false);
		heartChart.setPinchZoom(true);
		heartChart.setBackgroundColor(Color.LTGRAY);
		LineData hdata = new LineData();
		hdata.setValueTextColor(Color.WHITE);
		heartChart.setData(hdata);

		Legend hl = heartChart.getLegend();
		hl.setForm(Legend.LegendForm.LINE);
		hl.setTypeface(mTfLight);
		hl.setTextColor(Color.WHITE);

		XAxis hxl = heartChart.getXAxis();
		hxl.setEnabled(false);
		hxl.setPosition(XAxis.XAxisPosition.BOTTOM);
		hxl.setTypeface(mTfLight);
		hxl.setTextColor(Color.WHITE);
		hxl.setDrawGridLines(false);
		hxl.setAvoidFirstLastClipping(true);
		hxl.setEnabled(true);

		YAxis hleftAxis = heartChart.getAxisLeft();
		hleftAxis.setTypeface(mTfLight);
		hleftAxis.setTextColor(Color.WHITE);
		// The heart axis is fixed at 50 to 180, which covers every xinnum value (70 to 150).
		// lineChart below uses -150 to 150.
		hleftAxis.setAxisMaxValue(180f);
		hleftAxis.setAxisMinValue(50f);
		hleftAxis.setDrawGridLines(true);

		YAxis hrightAxis = heartChart.getAxisRight();
		hrightAxis.setEnabled(false);

		lineChart.setOnChartValueSelectedListener(this);
		lineChart.setNoDataText("无脑电实时数据，请连接脑电设备");
		lineChart.setNoDataTextColor(Color.BLACK);
		lineChart.setDescription("");
		lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setDrawGridBackground(false);
		lineChart.setPinchZoom(true);
		lineChart.setBackgroundColor(Color.LTGRAY);
		data = new LineData();
		data.setValueTextColor(Color.WHITE);
		lineChart.setData(data);

		Legend l = lineChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		l.setTypeface(mTfLight);
		l.setTextColor(Color.WHITE);

		XAxis xl = lineChart.getXAxis();
		xl.setEnabled(false);

		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setTypeface(mTfLight);
		leftAxis.setTextColor(Color.WHITE);
		leftAxis.setAxisMaxValue(150f);
		leftAxis.setAxisMinValue(-150f);
		leftAxis.setDrawGridLines(true);

		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setEnabled(false);
	}

	/**
	 * Decodes the current finalData into eight samples and appends them to data set 0, creating
	 * that set first if the chart has none.
	 */
	private void addEntryLine() {
		if (data == null) {
			data = lineChart.getData();
		}
		if (data != null) {
			mDataSet = data.getDataSetByIndex(0);
			if (mDataSet == null) {
				mDataSet = createSetLine();
				data.addDataSet(mDataSet);
			}

			// Only text whose third character is a space is decoded, matching the layout the loop
			// assumes: two hex digits plus one separator per byte.
			if (finalData[2] == ' ') {
				int count = 0;
				int b[] = new int[0x10];
				// 从第12个字符起，每3个字符为一个十六进制字节（大写）
				for (int i = 12; i < (finalData.length) - 1; i += 3)
				{
					// Converts one uppercase hex digit: 'F' (0x46) gives 0x46 - 0x37 = 15, and '7'
					// (0x37) gives 0x37 - 0x30 = 7. Lowercase letters are not handled.
					int v1 = finalData[i];
					int v2 = finalData[i + 1];
					if (v1 > 0x40) {
						v1 = v1 - 0x37;
					} else
						v1 = v1 - 0x30;
					if (v2 > 0x40) {
						v2 = v2 - 0x37;
					} else
						v2 = v2 - 0x30;

					// Bytes are stored in the order they appear, e.g. "FF" gives 15 * 16 + 15 =
					// 255.
					b[count] = v1 * 0x10 + v2;
					count++;
				}
				int gg = 0;
				float num1;
				int Num1[] = new int[8];

				// kk = 0, 2, ..., 14 combines b[0..15] into eight big-endian 16-bit words, e.g.
				// bytes 0x12, 0x34 give 0x1234.
				for (int kk = 0; kk < 15; kk = kk + 2) {
					Num1[gg] = b[kk] * 0x100 + b[kk + 1];

					// 消除坏值
					if ((Num1[gg] == 0xAAAA || Num1[gg] == 0xCCCC) && gg != 0) {
						// The first word of a packet (gg 0) is kept even if it matches a marker,
						// since there is no earlier sample in Num1 to copy.
						Num1[gg] = Num1[gg - 1];
					}
					// Reads the word as two's complement, then scales it by 0.143. 0xFF38 = 65336
					// becomes -200, giving -28.6, and 0x0064 = 100 gives 14.3.
					if (Num1[gg] > 32767) {
						num1 = (float) ((Num1[gg] - 65536) * 0.143);
					} else
						num1 = (float) (Num1[gg] * 0.143);
					// gg runs 0 to 7 across the eight words and wraps to 0 after the last one.
					if (gg < 7)
						gg++;
					else
						gg = 0;

					// The x value is the set's current entry count, so samples get consecutive x
					// positions starting at 0 after each clear.
					Entry value = new Entry(mDataSet.getEntryCount(), num1);
					data.addEntry(value, 0);
					data.notifyDataChanged();
					lineChart.notifyDataSetChanged();
					// Shows at most 1500 points and scrolls to the newest entry after every
					// sample.
					lineChart.setVisibleXRangeMaximum(1500);
					lineChart.moveViewToX(data.getEntryCount());
				}
			}
		}
	}

	private LineDataSet createSetLine() {
		LineDataSet set = new LineDataSet(null, "脑电数据");
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setColor(ColorTemplate.getHoloBlue());
		set.setLineWidth(1.5f);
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
	 * Interrupting the previous thread first means only the newest loop keeps feeding heartChart
	 * when the connect broadcast repeats.
	 */
	private void feedMultipleHeart() {
		if (thread != null)
			thread.interrupt();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				addEntryHeart();
			}
		};
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (tag) {
					// getActivity() returns null once the fragment is detached, and this line
					// would then throw on the worker thread.
					getActivity().runOnUiThread(runnable);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Appends the next demo value to the heart chart's first data set, creating that set if
	 * needed.
	 */
	private void addEntryHeart() {
		LineData data = heartChart.getData();

		if (data != null) {

			ILineDataSet set = data.getDataSetByIndex(0);

			if (set == null) {
				set = createSetHeart();
				data.addDataSet(set);
			}

			if (xintag < xinnum.length) {
				data.addEntry(new Entry(set.getEntryCount(), xinnum[xintag]), 0);
				xintag++;
			} else {
				// Wrapping uses up one tick without adding a point, so a cycle of the 20 values
				// takes 21 ticks.
				xintag = 0;
			}

			data.notifyDataChanged();
			heartChart.notifyDataSetChanged();
			// Keeps the last 60 points visible, about 30 seconds at the 500 ms feed rate.
			heartChart.setVisibleXRangeMaximum(60);
			heartChart.moveViewToX(data.getEntryCount());
		}
	}

	private LineDataSet createSetHeart() {
		LineDataSet set = new LineDataSet(null, "心率数据");
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setColor(ColorTemplate.getHoloBlue());
		set.setLineWidth(2f);
		set.setDrawCircles(false);
		set.setFillAlpha(65);
		set.setFillColor(ColorTemplate.getHoloBlue());
		set.setHighLightColor(Color.rgb(244, 117, 117));
		set.setValueTextColor(Color.WHITE);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		Log.i("Entry selected", e.toString());
	}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}

	/**
	 * Stops the clearing timer and the demo thread before unregistering, so neither keeps touching
	 * the charts. A cancelled Timer cannot be scheduled again.
	 */
	@Override
	public void onDestroy() {
		timer2.cancel();
		if (thread != null)
			thread.interrupt();
		if(task2!=null){
			task2.cancel();
			task2 = null;
		}
		super.onDestroy();
		// 取消注册广播
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mReceiver);
	}

	/**
	 * Static accessors for tag; setTag(false) ends the demo loop of any instance.
	 */
	public static boolean gettag() {
		return tag;
	}

	public static void setTag(boolean t) {
		tag = t;
	}
}
