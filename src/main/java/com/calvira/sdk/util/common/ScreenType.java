/*
 * Holds the integer 1 used for a portrait screen.
 */
package com.calvira.sdk.util.common;

public class ScreenType {
    public static final int SCREEN_PORTRAIT = 1;
}
