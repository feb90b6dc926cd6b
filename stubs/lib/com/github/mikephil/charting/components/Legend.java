/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.components;

/** Settings kept only: no legend is drawn. */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_CENTER, BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public void setPosition(LegendPosition pos) { mPosition = pos; }
    public void setForm(LegendForm form) { mForm = form; }
    public void setFormSize(float size) { mFormSize = size; }
    public void setXEntrySpace(float space) { mXEntrySpace = space; }
    public void setYEntrySpace(float space) { mYEntrySpace = space; }
}
