package com.belsalix.xsdk.hkhf;

public final class R {
    private R() {
    }
}
