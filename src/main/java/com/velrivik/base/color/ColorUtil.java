/*
 * Color helpers built on Android's Color class: changing the HSV brightness of a color, packing
 * brightness and full-brightness color into a string, testing closeness as distance in an HSV
 * cone, choosing light or dark from weighted luminance, formatting and applying alpha as hex, and
 * interpolating across a three-stop gradient. Every method is static and stateless. Two comparison
 * overloads share one geometry and differ only in their threshold.
 */
package com.velrivik.base.color;

import android.graphics.Color;

public class ColorUtil {
    private static final double scale = 100.0;
    private static final double angle = 30.0;
    /**
     * With a 30 degree angle, the cone radius factor is 100·sin30° = 50 and the height factor is
     * 100·cos30° ≈ 86.6.
     */
    private static final double radiusScale = scale * Math.sin(angle / 180 * Math.PI);
    private static final double heightScale = scale * Math.cos(angle / 180 * Math.PI);

    public static int rgbAndLightToHsv(int rgb, float light) {
        float[] rgbHsv = new float[3];
        Color.colorToHSV(rgb, rgbHsv);
        // Keeps hue and saturation and replaces value; light is expected in 0..1.
        rgbHsv[2] = light;
        return Color.HSVToColor(rgbHsv);
    }

    public static String HsvToRGBAndLight(int hsv) {
        float[] hsHsv = new float[3];
        Color.colorToHSV(hsv, hsHsv);
        // Result looks like "0.5_" followed by the decimal int of the same hue and saturation at
        // value 1; because HSVToColor sets full alpha, that int is negative.
        String ret = hsHsv[2] + "_";
        hsHsv[2] = 1;
        ret += "" + Color.HSVToColor(hsHsv);
        return ret;
    }

    public static boolean compareColor(int oldColor, int newColor) {
        float[] oldHsv = new float[3];
        Color.colorToHSV(oldColor, oldHsv);
        float[] newHsv = new float[3];
        Color.colorToHSV(newColor, newHsv);

        // Each color becomes a point whose radius is V·S·50 at angle H and whose height is
        // 86.6·(1−V). White maps to (0,0,0), black to (0,0,86.6), and pure red to (50,0,0), so red
        // against white gives distance 50 and fails the 5.5 test.
        double x1 = radiusScale * oldHsv[2] * oldHsv[1] * Math.cos(oldHsv[0] / 180 * Math.PI);
        double y1 = radiusScale * oldHsv[2] * oldHsv[1] * Math.sin(oldHsv[0] / 180 * Math.PI);
        double z1 = heightScale * (1 - oldHsv[2]);

        double x2 = radiusScale * newHsv[2] * newHsv[1] * Math.cos(newHsv[0] / 180 * Math.PI);
        double y2 = radiusScale * newHsv[2] * newHsv[1] * Math.sin(newHsv[0] / 180 * Math.PI);
        double z2 = heightScale * (1 - newHsv[2]);
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2)) < 5.5;
    }

    public static boolean compareColor(int oldColor, int newColor, float configDif) {
        float[] oldHsv = new float[3];
        Color.colorToHSV(oldColor, oldHsv);
        float[] newHsv = new float[3];
        Color.colorToHSV(newColor, newHsv);

        double x1 = radiusScale * oldHsv[2] * oldHsv[1] * Math.cos(oldHsv[0] / 180 * Math.PI);
        double y1 = radiusScale * oldHsv[2] * oldHsv[1] * Math.sin(oldHsv[0] / 180 * Math.PI);
        double z1 = heightScale * (1 - oldHsv[2]);

        double x2 = radiusScale * newHsv[2] * newHsv[1] * Math.cos(newHsv[0] / 180 * Math.PI);
        double y2 = radiusScale * newHsv[2] * newHsv[1] * Math.sin(newHsv[0] / 180 * Math.PI);
        double z2 = heightScale * (1 - newHsv[2]);
        // Same cone distance as above, with the caller's threshold used instead of 5.5.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2)) < configDif;
    }

    /**
     * 判读颜色的灰度值
     *
     * @param hex 16进制字符串颜色值
     * @return 灰度值是否大于155（浅色）
     */
    public static boolean usingWhiteOrBlackText(String hex) {
        // Reads the first six characters as RR, GG and BB with no leading '#'. Shorter strings or
        // non-hex digits throw. For "FFFFFF" the weighted sum is 255, giving true; for "808080" it
        // is 128, giving false.
        int r = Integer.parseInt(hex.substring(0, 2), 16);
        int g = Integer.parseInt(hex.substring(2, 4), 16);
        int b = Integer.parseInt(hex.substring(4, 6), 16);
        return r * (0.299) + g * (0.587) + b * (0.114) > 155.0;
    }

    public static String intColorToHexRGB(int intColor) {
        // Each channel is zero-padded to two lowercase hex digits and alpha is dropped, so
        // 0xFF0A0B0C gives "0a0b0c".
        String redHex = Color.red(intColor) < 16 ? "0" + Integer.toHexString(Color.red(intColor)) : Integer.toHexString(Color.red(intColor));
        String greenHex = Color.green(intColor) < 16 ? "0" + Integer.toHexString(Color.green(intColor)) : Integer.toHexString(Color.green(intColor));
        String blueHex = Color.blue(intColor) < 16 ? "0" + Integer.toHexString(Color.blue(intColor)) : Integer.toHexString(Color.blue(intColor));
        return redHex + greenHex + blueHex;
    }

    public static int intColorToLucencyColor(int intColor, int lucencyPercent) {//透明度范围0-100
        String redHex = Color.red(intColor) < 16 ? "0" + Integer.toHexString(Color.red(intColor)) : Integer.toHexString(Color.red(intColor));
        String greenHex = Color.green(intColor) < 16 ? "0" + Integer.toHexString(Color.green(intColor)) : Integer.toHexString(Color.green(intColor));
        String blueHex = Color.blue(intColor) < 16 ? "0" + Integer.toHexString(Color.blue(intColor)) : Integer.toHexString(Color.blue(intColor));

        // Integer arithmetic: 50 percent gives 255·50/100 = 127, or "7f". The input color's own
        // alpha is discarded. Percentages outside 0..100 give an alpha that does not fit in two
        // hex digits, and Color.parseColor then rejects the string.
        int alpha = 255 * lucencyPercent / 100;
        String lucencyPercentHex = alpha >= 0 && alpha < 16 ? "0" + Integer.toHexString(alpha) : Integer.toHexString(alpha);
        String lucencyColorHex = "#" + lucencyPercentHex + redHex + greenHex + blueHex;
        return Color.parseColor(lucencyColorHex);
    }

    public static int getWarmColor(float porsition) {
        int[] warmColorArray = new int[]{Color.parseColor("#FFF2B4"), Color.parseColor("#F3F9F2"), Color.parseColor("#E5F4FF")};

        // Stops sit at 0, 0.5 and 1. Values at or below 0 return the first stop, and values at or
        // above 1 return the last. For 0.25, the loop stops at index 1, the ratio is 0.25/0.5 =
        // 0.5, and the result is halfway between the first two stops.
        if (porsition >= 1.0f) {
            return warmColorArray[warmColorArray.length - 1];
        }

        Float[] positionArray = new Float[]{0.0f, 0.5f, 1.0f};
        for (int i = 0; i < positionArray.length; i++) {
            if (porsition <= positionArray[i]) {
                if (i == 0) {
                    return warmColorArray[0];
                } else {
                    return getColorFrom(warmColorArray[i - 1], warmColorArray[i], getAreaRadio(porsition, positionArray[i - 1], positionArray[i]));
                }
            }
        }

        // Reached only when no comparison holds, as with NaN.
        return Color.WHITE;
    }

    private static int getColorFrom(int colorStart, int colorEnd, float radio) {
        int redStart = Color.red(colorStart);
        int blueStart = Color.blue(colorStart);
        int greenStart = Color.green(colorStart);
        int redEnd = Color.red(colorEnd);
        int blueEnd = Color.blue(colorEnd);
        int greenEnd = Color.green(colorEnd);

        // Per-channel linear blend; adding 0.5 before truncation rounds, so 0→255 at 0.5 gives
        // 128. The output alpha is always 255.
        int red = (int) (redStart + ((redEnd - redStart) * radio + 0.5));
        int greed = (int) (greenStart + ((greenEnd - greenStart) * radio + 0.5));
        int blue = (int) (blueStart + ((blueEnd - blueStart) * radio + 0.5));
        return Color.argb(255, red, greed, blue);
    }

    private static float getAreaRadio(float positionTarget, float positionStart, float positionEnd) {
        // Gives the fraction of the way from start to end, for example 0.75 between 0.5 and 1.0
        // gives 0.5.
        return (positionTarget - positionStart) / (positionEnd - positionStart);
    }
}
