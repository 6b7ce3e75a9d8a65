/*
 * Mutable holder; both fields stay null until assigned.
 */
package com.calvira.sdk.entity;

/**
 * Settings the SDK reads at start; the switch key and vector feed the 3DES cipher.
 */
public class Config {
    public String switchKey;
    public String switchVector;
}
