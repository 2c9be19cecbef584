/*
 * String keys for the parameter Bundle handed to controllers and their views, naming an id, a
 * path, a video flag, a title, text, edit permission and more.
 */
package com.sysabex.service.controllers;

public class ParamKey {
    public static final String ID           = "id";
    public static final String PATH         = "path";
    public static final String IS_VIDEO     = "is_video";
    public static final String TITLE        = "title";
    public static final String TEXT         = "text";
    public static final String CAN_EDIT     = "can_edit";
    public static final String ERROR_MESSAGE = "error_msg";
    public static final String SCHEME        = "scheme";
    public static final String EDIT_TEXT_LISTENER = "edit_text_listener";
}
