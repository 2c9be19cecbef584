/*
 * Holds the string values sent as the "method" of each JSON request. Request classes pass one of
 * them to their base constructor, and LoginParameter sets its value directly. Renaming a constant
 * is harmless, but changing a string changes what the server receives.
 */
package com.sysabex.service.webapi.parameters;

/**
 * Values for the param "method" for request calls in JSON format
 */
public final class ApiMethod {
    public static final String AUTHORIZATION = "auth";
    public static final String REQUIREMENT = "requirement";
    public static final String REQUIREMENTS = "requirements";
    public static final String REQUIREMENT_RESULT = "requirement_result";
    public static final String POST_ISSUE = "post_issue";
    public static final String POST_LOGS = "post_logs";
    public static final String POST_CRASH = "post_crash";
    public static final String IDLE = "idle";
    public static final String UNIDLE = "unidle";
    public static final String RESUME = "resume";
    public static final String SUSPEND = "suspend";
    public static final String LOGIN = "sign_in";
    public static final String CHECK_AUTHORIZATION = "check_auth";
    public static final String PROFILE = "profile";
    public static final String HUB_VERSION = "version";

    /**
     * Private so the class only serves as a holder of constants.
     */
    private ApiMethod() {
    }
}
