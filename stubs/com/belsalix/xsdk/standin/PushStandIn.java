package com.belsalix.xsdk.standin;

import android.content.Context;
import android.util.Log;

import com.belsalix.xsdk.InterfacePush;

import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a push plugin, which this project calls but does not ship. It records and logs the
 * local pushes it is given; its token is the one it registered with when it was created.
 */
public class PushStandIn implements InterfacePush {
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final String token = UUID.randomUUID().toString();

    public PushStandIn(Context context) {
    }

    private void record(String call) {
        calls.add(call);
        Log.i("PushStandIn", call);
    }

    @Override
    public void setLocalPush(Hashtable<String, Object> pushInfo) {
        record("setLocalPush " + pushInfo);
    }

    @Override
    public void deleteLocalPush(Hashtable<String, Object> pushInfo) {
        record("deleteLocalPush " + pushInfo);
    }

    @Override
    public String getToken() {
        return token;
    }
}
