/*
 * Enum whose one constant, repeated, names a timer run type.
 */
package com.rentatro.kms.component.appmanager.timer;

public enum TimerRunType {
    repeated
}
