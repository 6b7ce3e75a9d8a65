/*
 * Lazily creates and caches the single CryptoStrategy chosen by SdkConfig.encryptionType, and
 * returns it without initializing it.
 */
package com.calvira.sdk;

public class CryptoFactory {

    private static CryptoStrategy cryptoInstance;

    public static CryptoStrategy getCrypto() {
        if (cryptoInstance != null) {
            return cryptoInstance;
        }
        // NO_ENCRYPTION gets NoEncryption, while DES3 and any other type fall through to
        // Des3Cipher. Once an instance is cached, later calls return it without looking at the
        // type again.
        switch (SdkConfig.encryptionType) {
            case NO_ENCRYPTION:
                cryptoInstance = new NoEncryption();
                break;
            case DES3:
            default:
                cryptoInstance = new Des3Cipher();
                break;
        }
        return cryptoInstance;
    }

}
