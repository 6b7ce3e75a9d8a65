/*
 * Lists the encryption choices: none, or triple DES.
 */
package com.calvira.sdk.entity;

public enum EncryptionType {
    NO_ENCRYPTION,
    DES3
}
