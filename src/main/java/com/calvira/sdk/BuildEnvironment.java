/*
 * Keeps the release environment name as a compile-time constant that is visible only inside the
 * package.
 */
package com.calvira.sdk;

/**
 * The name of the release environment.
 */
class BuildEnvironment {
    static final String RELEASE = "release";
}
