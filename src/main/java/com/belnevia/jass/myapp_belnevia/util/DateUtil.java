/*
 * Formats dates into fixed text and number patterns and computes week and month ranges. Each
 * method builds a new SimpleDateFormat, so no formatter state is shared between calls. The
 * Calendar-based helpers start from Calendar.getInstance, so "now" and the day boundaries follow
 * the default time zone.
 */
package com.belnevia.jass.myapp_belnevia.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 处理日期相关
 */
public class DateUtil {
    /**
     * 获取日期的字符串
     */
    public static String getDateStr(Date date){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(date);
    }
    public static String getNewDateStr(Date date){
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        return sf.format(date);
    }
    /**
     * 获取时间的字符串
     */
    public static String getTimeStr(Date date){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(date);
    }

    /**
     * 获取相对当前时间偏移若干天的日期
     *
     * @param day 比如传-1就是返回前一天的日期
     */
    public static Date getOtherDate(int day) {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over month and year ends as needed; a negative day goes back.
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    public static int getDateIntVal(Date date){
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // The yyyyMMdd digits parse as a plain int with eight digits for four-digit years, so
        // larger values mean later days.
        return Integer.parseInt(sf.format(date));
    }
    public static String getDateVal(Date date){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(date);
    }
    public static String getTimeVal(Date date){
        SimpleDateFormat sf = new SimpleDateFormat("HHmmss");
        return sf.format(date);
    }

    /**
     * 获得本周一的日期、本周日的日期，格式为“周一至周日”
     *
     * @param date 需要计算星期的日期
     */
    public static String getWeekStr(Date date) {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);

        //一周从星期一开始
        ca.setFirstDayOfWeek(Calendar.MONDAY );
        //移到本周日
        ca.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
        //本周日 23:59:59 作为结束
        ca.set(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE),23,59,59);
        // With Monday as the first day, setting Sunday picks the Sunday that ends this week, so a
        // Wednesday input moves forward. The 23:59:59 time is dropped by the yyyy-MM-dd format.
        String end = sdf.format(ca.getTime());
        //移到本周一作为开始
        ca.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY );
        // Setting Monday then moves back six days within the same week, giving the range start.
        String start = sdf.format(ca.getTime());
        return start+"至"+end;
    }

    /**
     * 获得本月第一天和最后一天的日期
     *
     * @param date 需要计算月份的日期
     */
    public static String getMonthStr(Date date) {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        Calendar mca = Calendar.getInstance();
        mca.setTime(date);
        // getActualMaximum gives 28 to 31 for the month of date, leap years included.
        int maxMonthDay = mca.getActualMaximum(Calendar.DAY_OF_MONTH);
        //本月最后一天 23:59:59 作为结束
        mca.set(mca.get(Calendar.YEAR), mca.get(Calendar.MONTH), maxMonthDay,23,59,59);
        String end = sdf.format(mca.getTime());
        //将基准转移到每月的第一天
        mca.set(mca.get(Calendar.YEAR), mca.get(Calendar.MONTH), 1,0,0,0);
        String start = sdf.format(mca.getTime());
        return start+"至"+end;
    }

    /**
     * 日期格式 2000-01-01 12:00:00
     */
    public static Calendar pars2Calender(String s) {
        // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
        // IllegalArgumentException for other text.
        Timestamp ts = Timestamp.valueOf(s);
        return Timestamp2Calendar(ts);
    }

    public static Calendar Timestamp2Calendar(Timestamp ts) {
        Calendar c = Calendar.getInstance();
        // Timestamp is a Date, so its instant is set directly and read back in the default time
        // zone.
        c.setTime(ts);
        return c;
    }
}
