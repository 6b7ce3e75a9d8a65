package com.belsalix.xsdk;

/**
 * Marks a share plugin; its results reach XsdkActionCallback through the added callbacks.
 */
public interface InterfaceShare {
}
