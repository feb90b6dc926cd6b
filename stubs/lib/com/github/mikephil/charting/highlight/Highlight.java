/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int mDataSetIndex;

    public Highlight(int dataSetIndex) { mDataSetIndex = dataSetIndex; }

    public int getDataSetIndex() { return mDataSetIndex; }
}
