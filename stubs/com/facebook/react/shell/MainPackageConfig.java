package com.facebook.react.shell;

/**
 * Stand-in for the settings of React Native's main package.
 */
public class MainPackageConfig {
}
