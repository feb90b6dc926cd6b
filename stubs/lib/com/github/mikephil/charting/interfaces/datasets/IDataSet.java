/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    int getEntryCount();
    T getEntryForIndex(int index);
    boolean addEntry(T e);
    float[] getBounds();
    int getColor(int index);
    boolean isDrawValuesEnabled();
    void setValueTextColor(int color);
    int getValueTextColor();
    void setValueTextSize(float size);
    float getValueTextSize();
    void setValueTypeface(Typeface tf);
    Typeface getValueTypeface();
    void setValueFormatter(ValueFormatter f);
    ValueFormatter getValueFormatter();
}
