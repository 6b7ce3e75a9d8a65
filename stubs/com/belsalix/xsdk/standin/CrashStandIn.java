package com.belsalix.xsdk.standin;

import android.content.Context;
import android.util.Log;

import com.belsalix.xsdk.InterfaceCrash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a crash reporting plugin, which this project calls but does not ship. It records
 * and logs what it is given.
 */
public class CrashStandIn implements InterfaceCrash {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public CrashStandIn(Context context) {
    }

    private void record(String call) {
        calls.add(call);
        Log.i("CrashStandIn", call);
    }

    @Override
    public void setUserIdentifier(String userId) {
        record("setUserIdentifier " + userId);
    }

    @Override
    public void reportException(Exception exception) {
        record("reportException " + exception.getMessage());
    }
}
