package com.jalmevan.animalonscreen.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SFUtils {

    /**
     * Looks the service up in the system's list of running services.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds half-up to the given number of decimals, e.g. 1.25f to one decimal gives 1.3f.
     */
    public static float round(float value, int decimalPlace) {
        return new BigDecimal(Float.toString(value)).setScale(decimalPlace, RoundingMode.HALF_UP).floatValue();
    }
}
