/*
 * Contract for a floating overlay button: show, hide, remove, move, query visibility, and set or
 * read its slider state.
 */
package com.sysabex.service.views.uberbutton;

import com.sysabex.service.model.SliderState;

public interface IUberbuttonInterface {
    void showUberButton();
    void hideUberButton();
    void removeUberButton();
    void updateUberButtonPosition(int x, int y);
    void setUberButtonState(SliderState state);
    boolean isUberButtonVisible();
    SliderState getUberButtonState();
}
