/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Synchronized, as timer threads feed some charts. */
public class ChartData<T extends IDataSet<? extends Entry>> {

    protected final List<T> mDataSets = new ArrayList<>();

    public ChartData() { }

    public ChartData(List<T> dataSets) {
        // Copies the sets and skips nulls, while MPAndroidChart keeps the given list itself.
        dataSets.forEach(this::addDataSet);
    }

    public synchronized int getDataSetCount() { return mDataSets.size(); }

    public synchronized T getDataSetByIndex(int i) {
        return i >= 0 && i < mDataSets.size() ? mDataSets.get(i) : null;
    }

    public synchronized void addDataSet(T d) {
        if (d != null) {
            mDataSets.add(d);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void addEntry(Entry e, int dataSetIndex) {
        IDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null && e != null) {
            set.addEntry(e);
        }
    }

    public synchronized int getEntryCount() {
        return mDataSets.stream().mapToInt(IDataSet::getEntryCount).sum();
    }

    /** The data sets keep their bounds up to date as entries come. */
    public void notifyDataChanged() { }

    public synchronized void clearValues() { mDataSets.clear(); }

    /** k: 0 xMin, 1 xMax, 2 yMin, 3 yMax over the non-empty sets. */
    public synchronized float getBound(int k) {
        float v = k % 2 == 0 ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (T s : mDataSets) {
            if (s.getEntryCount() > 0) {
                v = k % 2 == 0 ? Math.min(v, s.getBounds()[k]) : Math.max(v, s.getBounds()[k]);
            }
        }
        return v;
    }

    // The value styling goes to the data sets present now.
    public synchronized void setValueFormatter(ValueFormatter f) {
        mDataSets.forEach(s -> s.setValueFormatter(f));
    }

    public synchronized void setValueTextColor(int color) {
        mDataSets.forEach(s -> s.setValueTextColor(color));
    }

    public synchronized void setValueTextSize(float size) {
        mDataSets.forEach(s -> s.setValueTextSize(size));
    }

    public synchronized void setValueTypeface(Typeface tf) {
        mDataSets.forEach(s -> s.setValueTypeface(tf));
    }
}
