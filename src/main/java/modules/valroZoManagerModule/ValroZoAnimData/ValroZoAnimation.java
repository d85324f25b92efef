/*
 * Describes one animation entry as a color index, a shape index and a timestamp, and maps the two
 * indexes to Android resource ids through two fixed lookup tables. In each table row, column 0 is
 * the color or drawable resource and column 1 is its name string resource. Indexes are used
 * without a range check, so the getters need a color index from 0 to 5 and a shape index from 0 to
 * 3, or they throw ArrayIndexOutOfBoundsException.
 */
package modules.valroZoManagerModule.ValroZoAnimData;

import android.content.Context;

import app.resources.ColorResources;
import app.resources.DrawableResources;
import app.resources.StringResources;

import app.security.SecurityHelper;

import app.servertime.ServerTimeUtils;

import java.io.Serializable;

public class ValroZoAnimation implements Serializable {

    /**
     * Six colors. ValroZoAnimationParser stores the server ColorCode minus 1, so code 1 maps to
     * row 0, yellow.
     */
    private static final int[][] colorResources = {
            { ColorResources.flash_pass_yellow, StringResources.yellow },
            { ColorResources.flash_pass_orange, StringResources.orange },
            { ColorResources.flash_pass_magenta, StringResources.magenta },
            { ColorResources.flash_pass_purple, StringResources.purple },
            { ColorResources.flash_pass_blue, StringResources.blue },
            { ColorResources.flash_pass_green, StringResources.green }
    };
    /**
     * Four patterns. For example, server ShapeCode 4 becomes index 3, the circle.
     */
    private static final int[][] shapeResources = {
            { DrawableResources.flash_pass_pattern_zig_zag, StringResources.zig_zag },
            { DrawableResources.flash_pass_pattern_triangle, StringResources.triangle },
            { DrawableResources.flash_pass_pattern_rectangle, StringResources.rectangle },
            { DrawableResources.flash_pass_pattern_circle, StringResources.circle }
    };

    private int colorIndex;
    private int shapeIndex;
    /**
     * Kept as given. getDate applies ServerTimeUtils.getCorrectedTime to it on every call.
     */
    private long timestamp;

    /**
     * Storage key name, computed once by SecurityHelper.sha1Hex.
     */
    public static class ValroZoAnimationKeys {
        public static final String latestAnimationsKey = SecurityHelper.sha1Hex("latest_animations_key");
    }

    public ValroZoAnimation(int colorCode, int shapeCode, long timestamp) {
        this.colorIndex = colorCode;
        this.shapeIndex = shapeCode;
        this.timestamp = timestamp;
    }

    public String getColorName(Context context) {
        return context.getResources().getString(colorResources[colorIndex][1]);
    }

    public int getColorNameRes() {
        return colorResources[colorIndex][1];
    }

    public int getColorRes() {
        return colorResources[colorIndex][0];
    }

    public long getDate() {
        return ServerTimeUtils.getCorrectedTime(timestamp);
    }

    public String getShapeName(Context context) {
        return context.getResources().getString(shapeResources[shapeIndex][1]);
    }

    public int getShapeNameRes() {
        return shapeResources[shapeIndex][1];
    }

    public int getShapeRes() {
        return shapeResources[shapeIndex][0];
    }
}
