package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Temperatures arrive in Fahrenheit; condition icons are drawables named "weather_" plus the
 * forecast's icon name (for example weather_partlycloudy).
 */
public final class WeatherUtils {

    private WeatherUtils() {
    }

    /**
     * Rounds to the nearest degree: 71 gives 22.
     */
    public static int toCelsius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5f / 9f);
    }

    /**
     * Null when the icon name is empty or no drawable of that name is bundled.
     */
    public static Drawable getConditionIcon(String icon, Context context) {
        if (icon == null || icon.isEmpty()) {
            return null;
        }
        final int resId = context.getResources().getIdentifier("weather_" + icon.toLowerCase(), "drawable", context.getPackageName());
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
