/*
 * Lists the four methods a Trim can use; Trim defaults to TRIM_BY_TIME.
 */
package com.sysabex.service.model;

public enum TrimEnum {
    TRIM_BY_TIME,
    TRIM_BY_FEED_ID,
    TRIM_BY_ACTION_ID,
    TRIM_BY_AMOUNT
}
