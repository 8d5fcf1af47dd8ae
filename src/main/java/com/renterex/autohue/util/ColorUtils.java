package com.renterex.autohue.util;

import android.graphics.Color;

/**
 * Colour conversions for the Hue and LIFX option views. The light model is ignored: every light
 * uses the wide gamut.
 */
public final class ColorUtils {

    /**
     * Converts an RGB colour to CIE xy. Black, which has no chromaticity, gives the white point.
     */
    public static float[] colorToXy(int color, String model) {
        float r = gammaExpand(Color.red(color) / 255f);
        float g = gammaExpand(Color.green(color) / 255f);
        float b = gammaExpand(Color.blue(color) / 255f);

        float x = r * 0.664511f + g * 0.154324f + b * 0.162028f;
        float y = r * 0.283881f + g * 0.668433f + b * 0.047685f;
        float z = r * 0.000088f + g * 0.072310f + b * 0.986039f;
        float sum = x + y + z;
        if (sum == 0) {
            return new float[]{0.3127f, 0.3290f};
        }
        return new float[]{x / sum, y / sum};
    }

    /**
     * Converts CIE xy to the brightest RGB colour of that chromaticity.
     */
    public static int xyToColor(float[] xy, String model) {
        float x = xy[0] / xy[1];
        float z = (1 - xy[0] - xy[1]) / xy[1];

        float r = x * 1.656492f - 0.354851f - z * 0.255038f;
        float g = -x * 0.707196f + 1.655397f + z * 0.036152f;
        float b = x * 0.051713f - 0.121364f + z * 1.011530f;
        float max = Math.max(r, Math.max(g, b));
        if (max > 1) {
            r /= max;
            g /= max;
            b /= max;
        }
        return Color.rgb(toChannel(r), toChannel(g), toChannel(b));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Approximate colour of a black body at the given temperature, for a swatch.
     */
    public static int kelvinToColor(int kelvin) {
        double t = kelvin / 100.0;
        double r, g, b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            b = 255;
        }
        return Color.rgb(clamp((int) r, 0, 255), clamp((int) g, 0, 255), clamp((int) b, 0, 255));
    }

    private static float gammaExpand(float v) {
        return v > 0.04045f ? (float) Math.pow((v + 0.055f) / 1.055f, 2.4f) : v / 12.92f;
    }

    private static int toChannel(float v) {
        v = Math.max(0, v);
        v = v <= 0.0031308f ? 12.92f * v : 1.055f * (float) Math.pow(v, 1 / 2.4f) - 0.055f;
        return clamp(Math.round(v * 255), 0, 255);
    }
}
