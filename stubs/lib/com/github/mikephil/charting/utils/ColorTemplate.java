/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * Each template here has three colours, whereas MPAndroidChart's templates have five,
     * different colours.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(186, 225, 255), Color.rgb(255, 236, 160), Color.rgb(255, 190, 150)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 80, 120), Color.rgb(250, 160, 40), Color.rgb(90, 200, 110)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 50, 60), Color.rgb(240, 130, 20), Color.rgb(30, 100, 200)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(205, 235, 240), Color.rgb(115, 175, 190), Color.rgb(60, 100, 125)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 100, 150), Color.rgb(180, 165, 195), Color.rgb(140, 175, 155)};

    public static int getHoloBlue() { return Color.rgb(51, 181, 229); }
}
