package com.sysabex.common.models;

/**
 * What happens to a tested app when its build may not be used.
 */
public enum LockingMode {
    DisableSysabex, LockApplication
}
