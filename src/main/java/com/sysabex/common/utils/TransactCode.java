/*
 * Maps message types to fixed integer codes and back, with UNKNOWN as the result for any code not
 * listed.
 */
package com.sysabex.common.utils;

public enum TransactCode {
    UNKNOWN(0),
    CRASH(103),
    CRASH_SENT(104),
    SCREENSHOT_SAVED(105),
    LOGS(107),
    OPEN_UT_PAGE(109),
    HIDE_UT_PAGE(110),
    TERMINATE(111),
    RELOAD(112),
    @Deprecated SET_IGNORED(114),
    @Deprecated INIT_CHANGED(115),
    TAKE_SCREENSHOT(116),
    @Deprecated PACKAGE_INFO(117),
    ISSUE(118),
    SHOW_UT_BUTTON(120),
    HIDE_UT_BUTTON(121),
    APP_STACK_POSITION(122),
    PACKAGE_INFO_V2(123),
    INIT_CHANGED_V2(124),
    CRASH_V2(125),
    ISSUE_V2(126),
    VIDEO_RECORDED(127),
    LOGS_V2(128),
    IDLE(129),
    UNIDLE(130);

    /**
     * The integer sent for this constant, set once by the constructor.
     */
    private int mIntegerValue;

    TransactCode(int value) {
        mIntegerValue = value;
    }

    /**
     * Overloads the built-in valueOf(String) with a linear search over values(); an unlisted code
     * such as 106 returns UNKNOWN instead of throwing.
     */
    public static TransactCode valueOf(int value) {
        TransactCode result = UNKNOWN;

        for (TransactCode code : TransactCode.values()) {
            if (code.getValue() == value) {
                result = code;
                break;
            }
        }

        return result;
    }

    public int getValue() {
        return mIntegerValue;
    }
}
