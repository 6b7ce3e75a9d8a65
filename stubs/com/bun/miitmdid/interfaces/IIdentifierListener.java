package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the OAID SDK's listener for the device's identifier service.
 */
public interface IIdentifierListener {
    void onSupport(boolean isSupport, IdSupplier supplier);
}
