/*
 * Subclasses SdkConfig without adding members, so it inherits the static settings unchanged.
 */
package com.calvira.sdk;

public class BaseSdkConfig extends SdkConfig {
}
