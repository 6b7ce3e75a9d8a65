/*
 * Wraps one java.util.Timer. Each setConfigSettings call cancels the previous timer. When the
 * settings hold both an object and a Method, it schedules a fixed-rate task that invokes that
 * method by reflection.
 */
package com.rentatro.kms.component.appmanager.timer;

import com.rentatro.kms.component.Logger;
import com.rentatro.kms.component.appmanager.appcontent.AppContentTimerSettings;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the settings' method on its object every fetchTimeoutInSeconds. The first run comes when
 * that period has passed since the last run (fetchTimeoutDiff ago), at once if it already has.
 */
public class TimerHelper {
    private Timer mTimer;

    public synchronized void setConfigSettings(AppContentTimerSettings settings) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        Map<Object, Object> function = settings.executeFunction;
        final Object target = function.get("object");
        final Method method = (Method) function.get("method");
        if (target == null || method == null) return;
        // setAccessible lets a private method be called. invoke passes no arguments, so the method
        // must take none.
        method.setAccessible(true);

        long period = settings.fetchTimeoutInSeconds * 1000;
        // For example, a 300 s period with a last run 120000 ms ago gives a first delay of 180000
        // ms; a last run 400000 ms ago gives 0. The period must be above 0, or scheduleAtFixedRate
        // throws IllegalArgumentException.
        long delay = Math.max(0, period - settings.fetchTimeoutDiff);
        mTimer = new Timer("AppContentTimer", true);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // Exceptions thrown by the method arrive wrapped in InvocationTargetException;
                    // they are logged, and the timer keeps its schedule.
                    Logger.logE(e);
                }
            }
        }, delay, period);
    }
}
