/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private String[] mStackLabels; // kept only: there is no legend

    public BarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }

    public void setStackLabels(String[] labels) { mStackLabels = labels; }
}
