/*
 * Checks the history tab's charts and the recording playback screen against a local backend.
 * Before each test the backend is started from a temporary JSON file built from the nights map,
 * and a customer is registered so that MainActivity's static IDs are set before the activity is
 * built. Each test picks a view through the popup menu or the date picker and polls the chart
 * until its entries equal values computed here from the same nights. The playback tests write
 * brain recordings under BLE2/ and open NaoDianBoActivity with a date and time.
 */
package com.belnevia.jass.myapp_belnevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.*;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belnevia.jass.myapp_belnevia.activity.*;
import com.belnevia.jass.myapp_belnevia.backend.BackendStub;
import com.belnevia.jass.myapp_belnevia.util.WebServiceUtils;
import com.github.mikephil.charting.charts.*;
import com.github.mikephil.charting.data.*;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** The history tab against the backend stand-in (each chart's data computed here from the nights it is given), and playback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    /**
     * Read once when the class loads, so every test in a run and the nights map share the same
     * day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    // night -> level, seconds, ...: Level 1 awake, 2 light, 3 deep, 4 REM
    private final Map<LocalDate, int[]> nights = Map.of(
            TODAY, new int[] {1, 900, 2, 7200, 3, 3600, 4, 1800, 2, 3600, 1, 600},
            TODAY.minusDays(1), new int[] {1, 1800, 2, 5400, 3, 2700, 4, 2700, 1, 300},
            TODAY.minusDays(3), new int[] {2, 3000, 1, 600});
    /**
     * Started anew for each test and stopped after it.
     */
    private BackendStub backend;
    private MainActivity activity;

    @Before
    public void openTheHistoryTab() throws Exception {
        // The night objects go into this list and land in the file as {"bob":[...]}; List.toString
        // joins them with ", " inside brackets, which is a JSON array.
        List<String> json = new ArrayList<>();
        nights.forEach((date, stages) -> {
            List<String> s = new ArrayList<>();
            for (int i = 0; i < stages.length; i += 2) {
                // Each pair of ints becomes one stage; for example 1, 900 gives
                // {"Level":1,"Duration":900}.
                s.add("{\"Level\":" + stages[i] + ",\"Duration\":" + stages[i + 1] + "}");
            }
            json.add("{\"Date\":\"" + date + "\",\"ClinicOrderID\":\"CO-B\",\"Stages\":" + s + "}");
        });
        File file = File.createTempFile("nights", ".json");
        Files.writeString(file.toPath(), "{\"bob\":" + json + "}");
        backend = StartApp.startBackend(file);
        // A one-element array, so the callback lambda can set the answer and the await can read
        // it.
        String[] back = new String[1];
        WebServiceUtils.callWebService(WebServiceUtils.WEB_SERVICE_URL, "AddCustomer", new HashMap<>(Map.of("strName", "bob",
                "strPassword", "pw")), result -> back[0] = WebServiceUtils.parseSoapObject(result, "AddCustomer"));
        StartApp.await(() -> back[0] != null, "no answer");
        // Both IDs are set before the activity is built, so it starts with this customer's IDs.
        MainActivity.ID = new JSONObject(back[0]).getString("CustomerID");
        MainActivity.Cli_ID = new JSONObject(back[0]).getString("ClinicOrderID");
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_history).performClick();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void dayStagingPlotsEachHalfMinuteOfTheNight() throws Exception {
        choose(R.id.dayfenqi);
        check(staging(TODAY), R.id.fenqichart, "fenqi");
    }

    @Test
    public void dayStatisticsShowTheStagesShares() throws Exception {
        choose(R.id.day);
        // For TODAY this gives 17700 seconds in bed, 1500 awake, 10800 light, 3600 deep and 1800
        // REM.
        int[] t = seconds(TODAY);
        float sleep = t[2] + t[3] + t[4];
        // Shares of the 16200 seconds asleep: 66.67 light, 22.22 deep and 11.11 REM; awake time is
        // left out.
        check(List.of(100 * (t[2] / sleep), 100 * (t[3] / sleep), 100 * (t[4] / sleep)), R.id.daychart, "day");
        // Hours in the order REM, deep, light: 0.5, 1.0 and 3.0 for TODAY.
        check(List.of(t[4] / 3600f, t[3] / 3600f, t[2] / 3600f), R.id.sleeptime, "day");
    }

    @Test
    public void weekStatisticsStackEachDaysHoursUnderTheirLabels() throws Exception {
        choose(R.id.week);
        List<Object> expected = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            // Monday to Sunday of this week; a day not in the map gives zeros. Nights before
            // Monday are not part of the expected bars.
            int[] t = seconds(TODAY.with(DayOfWeek.MONDAY).plusDays(d));
            // Hours are rounded like the chart's: for yesterday 2700 seconds REM is 0.75 and
            // becomes 1, and 5400 light is 1.5 and becomes 2.
            expected.add(List.of((float) Math.round(t[4] / 3600f), (float) Math.round(t[3] / 3600f), (float) Math.round(t[2] / 3600f)));
        }
        check(expected, R.id.weekchart, "week"); // REM期(h), 深睡期(h), 浅睡期(h)
    }

    @Test
    public void monthStatisticsLineTheEfficiencyOfEachDay() throws Exception {
        choose(R.id.month);
        List<Object> expected = new ArrayList<>();
        // At least 30 points; in a 28-day month the last two are past the month's end and are
        // expected as 0.
        for (int d = 1; d <= Math.max(30, TODAY.lengthOfMonth()); d++) {
            int[] t = seconds(TODAY.withDayOfMonth(1).plusDays(d - 1));
            // Efficiency is the share of time in bed not awake: TODAY gives round(100 * 16200 /
            // 17700) = 92. A day with no night gives 0 instead of dividing by zero.
            expected.add(t[0] == 0 || d > TODAY.lengthOfMonth() ? 0f : (float) Math.round(100f * (t[0] - t[1]) / t[0]));
        }
        check(expected, R.id.monthchart, "month");
    }

    /** A chart redraws when its answer comes, and again when its view is picked again. */
    @Test
    public void eachChartRedrawsWhenItsAnswerComesAgain() throws Exception {
        for (int[] view : new int[][] {{R.id.dayfenqi, R.id.fenqichart}, {R.id.day, R.id.sleeptime}, {R.id.week, R.id.weekchart}, {R.id.month, R.id.monthchart}}) {
            Chart<?> chart = activity.findViewById(view[1]);
            for (int n = 0; n < 2; n++) {
                choose(view[0]);
                // The second pass only passes if picking the view again marks the chart dirty,
                // because the screenshot after the first pass draws it.
                StartApp.await(() -> chart.isDirty() && chart.getData() != null && chart.getData().getEntryCount() > 0, "not redrawn");
                StartApp.screenshot(activity, "history_redrawn"); // drawn, so clean until invalidated
            }
        }
    }

    @Test
    public void datePickerConfirmsThePickedDayAndCancelsBackToYesterday() throws Exception {
        // Three days ago is in the map, so confirming it shows that night's staging.
        pick(TODAY.minusDays(3), R.id.datepick_view_confirm);
        check(staging(TODAY.minusDays(3)), R.id.fenqichart, "picked");
        // Cancelling must drop the picked day: the chart and the label fall back to yesterday.
        pick(TODAY.minusDays(3), R.id.datepick_view_cancel);
        check(staging(TODAY.minusDays(1)), R.id.fenqichart, "yesterday");
        assertEquals(TODAY.minusDays(1).toString(), ((TextView) activity.findViewById(R.id.history_view_picked_data_text)).getText());
    }

    @Test
    public void theTimePickerPlaysTheRecordingThatSpansTheTime() throws Exception {
        record(TODAY, "120000_125959");
        // The recording whose start and end bracket 1305 must be played; 13:05 is outside 12:00:00
        // to 12:59:59.
        record(TODAY, "130000_131000"); // 13:05 (read as 1305) falls here, not in the first recording
        choose(R.id.boxingtu);
        activity.findViewById(R.id.timepicker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(13, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        NaoDianBoActivity play = Robolectric.buildActivity(NaoDianBoActivity.class, intent).setup().get();
        LineChart chart = play.findViewById(R.id.naodianboxing);
        // Snapshot taken before the main looper runs again, to show the background reading thread
        // alone does not change the chart.
        int shown = chart.getData().getEntryCount();
        Thread.sleep(700); // the reading timer ticks on, but the chart changes on the main thread only
        assertEquals(shown, chart.getData().getEntryCount());
        // 800 entries are the 100 notifications of 8 samples in the file; the latest toast is the
        // failure message if they never come.
        StartApp.await(() -> chart.getData().getEntryCount() == 800, ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 800; i++) {
            // Each entry is the raw sample scaled by 0.143, within 0.15; for example sample(12) is
            // 504 and gives 72.07.
            assertEquals(sample(i) * 0.143f, chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY(), 0.15f);
        }
        StartApp.screenshot(play, "playback");
    }

    @Test
    public void playbackOfADayWithoutRecordingsPastSevenDaysAsksForARecentDate() throws Exception {
        // The only recording is ten days old, so today at 13:00 finds no file and the screen asks
        // for a date within seven days.
        record(TODAY.minusDays(10), "130000_131000");
        Intent intent = new Intent().putExtra("Date", TODAY.format(DateTimeFormatter.BASIC_ISO_DATE)).putExtra("Hour", 13);
        Robolectric.buildActivity(NaoDianBoActivity.class, intent).setup();
        assertEquals("请选择7天以内的日期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNightsRecordingPlaysFromBeforeMidnight() throws Exception {
        // The recording runs from 22:00 on this date to 06:00; 23:30 falls inside it, so the full
        // 800 samples are expected.
        record(TODAY, "220000_060000");
        Intent intent = new Intent().putExtra("Date", TODAY.format(DateTimeFormatter.BASIC_ISO_DATE)).putExtra("Hour", 23).putExtra("Minute", 30);
        LineChart chart = Robolectric.buildActivity(NaoDianBoActivity.class, intent).setup().get().findViewById(R.id.naodianboxing);
        StartApp.await(() -> chart.getData().getEntryCount() == 800, ShadowToast.getTextOfLatestToast());
    }

    // BLE2/: a 40-character header, then 100 notifications of 20 bytes written "%02X ": 4 bytes, 8 samples of 16 bits
    private static void record(LocalDate date, String times) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = "brain_1000000001_" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + times + ".txt";
        // %-40s pads the header with spaces to exactly 40 characters; "brain " and an ISO date are
        // 16.
        StringBuilder text = new StringBuilder(String.format("%-40s", "brain " + date));
        for (int n = 0; n < 100; n++) {
            // The 4 leading bytes of a notification: A5, the notification's index, then two zero
            // bytes.
            text.append(String.format("A5 %02X 00 00 ", n));
            for (int i = 8 * n; i < 8 * n + 8; i++) {
                // High byte first; a negative sample is written as its 16-bit two's complement, so
                // -300 becomes FE D4.
                text.append(String.format("%02X %02X ", sample(i) >> 8 & 0xFF, sample(i) & 0xFF));
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "BLE2");
        dir.mkdirs();
        Files.writeString(new File(dir, name).toPath(), text);
    }

    private static int sample(int i) {
        // A sine wave of period about 75 samples, truncated toward zero, between -600 and 600, so
        // it fits in 16 signed bits.
        return (int) (600 * Math.sin(i / 12.0));
    }

    private void choose(int item) {
        activity.findViewById(R.id.select_item).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the menu's listener directly with the item rather than tapping the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private void pick(LocalDate date, int button) {
        activity.findViewById(R.id.history_view_pick_data_btn).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((MaterialCalendarView) popup.findViewById(R.id.datepick_view_calendarView)).setSelectedDate(java.sql.Date.valueOf(date));
        popup.findViewById(button).performClick();
    }

    // waits for the chart's values (a bar's stack) to become the expected ones
    private void check(List<Object> expected, int chart, String name) throws Exception {
        Chart<?> c = activity.findViewById(chart);
        List<Object> values = new ArrayList<>();
        StartApp.await(() -> {
            // Cleared on each poll so the list holds only the latest read, which is also the
            // message if the wait times out.
            values.clear();
            for (int i = 0; c.getData() != null && i < c.getData().getDataSetByIndex(0).getEntryCount(); i++) {
                Entry e = c.getData().getDataSetByIndex(0).getEntryForIndex(i);
                float[] stack = e instanceof BarEntry ? ((BarEntry) e).getYVals() : null;
                // A bar's stack is compared as a three-float list and any other entry by its Y,
                // boxed to Float, so equals matches the expected lists exactly.
                values.add(stack == null ? (Object) e.getY() : List.of(stack[0], stack[1], stack[2]));
            }
            return values.equals(expected);
        }, values);
        StartApp.screenshot(activity, "history_" + name);
    }

    private List<Object> staging(LocalDate date) {
        List<Object> values = new ArrayList<>();
        int[] s = nights.get(date);
        for (int i = 0; i < s.length; i += 2) {
            // Each stage is one point per 30 seconds, with level 1 drawn as 4, 2 as 2, 3 as 1 and
            // 4 as 3; TODAY's 900 awake seconds give 30 points of 4.
            values.addAll(Collections.nCopies(s[i + 1] / 30, (float) new int[] {0, 4, 2, 1, 3}[s[i]])); // 清醒 4, 浅睡 2, 深睡 1, R期 3
        }
        return values;
    }

    // seconds in bed, then per level
    private int[] seconds(LocalDate date) {
        int[] t = new int[5];
        // A day not in the map gives all zeros.
        int[] s = nights.getOrDefault(date, new int[0]);
        for (int i = 0; i < s.length; i += 2) {
            t[0] += s[i + 1];
            // Index 0 adds up all stages and index equal to the level adds up that level's
            // seconds.
            t[s[i]] += s[i + 1];
        }
        return t;
    }

}
