/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;

import java.util.Locale;

public class PercentFormatter implements ValueFormatter, AxisValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        // No digit grouping here, unlike MPAndroidChart's formatter, which groups thousands.
        return String.format(Locale.US, "%.1f %%", value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value, null, 0);
    }

    @Override
    public int getDecimalDigits() { return 1; }
}
