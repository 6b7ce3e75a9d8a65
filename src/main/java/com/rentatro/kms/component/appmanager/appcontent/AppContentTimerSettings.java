/*
 * Immutable value object built through its Builder and read by TimerHelper. The seconds give the
 * timer period, the diff shortens the first delay, and executeFunction names the method to call.
 * The fields are copied once in build, but the map reference is kept as given, so later changes to
 * that map show through.
 */
package com.rentatro.kms.component.appmanager.appcontent;

import com.rentatro.kms.component.appmanager.timer.TimerRunType;

import java.util.Map;

/**
 * When and what the content timer runs: executeFunction holds the "object" and the "method" to
 * call on it; fetchTimeoutDiff is how long ago, in milliseconds, the last run was.
 */
public class AppContentTimerSettings {
    public final long fetchTimeoutInSeconds;
    public final long fetchTimeoutDiff;
    public final Map<Object, Object> executeFunction;
    public final TimerRunType timerRunType;

    private AppContentTimerSettings(Builder builder) {
        fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        fetchTimeoutDiff = builder.fetchTimeoutDiff;
        executeFunction = builder.executeFunction;
        timerRunType = builder.timerRunType;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds;
        private long fetchTimeoutDiff;
        private Map<Object, Object> executeFunction;
        /**
         * The run type defaults to repeated. When not set, the numbers default to 0 and the map to
         * null.
         */
        private TimerRunType timerRunType = TimerRunType.repeated;

        public Builder setFetchTimeoutInSeconds(long seconds) {
            fetchTimeoutInSeconds = seconds;
            return this;
        }

        public Builder setFetchTimeoutDiff(long millis) {
            fetchTimeoutDiff = millis;
            return this;
        }

        public Builder setExecuteFunction(Map<Object, Object> function) {
            executeFunction = function;
            return this;
        }

        public Builder setTimerRunType(TimerRunType type) {
            timerRunType = type;
            return this;
        }

        public AppContentTimerSettings build() {
            return new AppContentTimerSettings(this);
        }
    }
}
