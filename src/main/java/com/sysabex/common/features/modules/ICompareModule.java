package com.sysabex.common.features.modules;

/**
 * Compares the given items; true when they are the same.
 */
public abstract class ICompareModule<T> extends BaseVideoModule<Boolean, T[]> {
}
