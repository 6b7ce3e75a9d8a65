package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the OAID SDK's supplier of the device's identifiers.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
