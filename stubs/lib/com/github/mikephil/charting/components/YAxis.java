/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.components;

/** Only the left axis is drawn: the app turns the right one off. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;

    public YAxis(AxisDependency dependency) { mAxisDependency = dependency; }
}
