package com.calvira.sdk;

/**
 * The name of the release environment.
 */
class n8 {
    static final String a = "release";
}
