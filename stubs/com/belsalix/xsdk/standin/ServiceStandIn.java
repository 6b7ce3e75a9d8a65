package com.belsalix.xsdk.standin;

import android.content.Context;
import android.util.Log;

import com.belsalix.xsdk.InterfaceService;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a customer service plugin, which this project calls but does not ship. It records
 * and logs each call it gets.
 */
public class ServiceStandIn implements InterfaceService {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public ServiceStandIn(Context context) {
    }

    private void record(String call) {
        calls.add(call);
        Log.i("ServiceStandIn", call);
    }

    @Override
    public void start() {
        record("start");
    }

    @Override
    public void start(Hashtable<String, String> info) {
        record("start " + info);
    }

    @Override
    public void setUserInfo(Hashtable<String, String> userInfo) {
        record("setUserInfo " + userInfo);
    }
}
