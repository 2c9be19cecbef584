package com.sysabex.service.utils;

import android.graphics.Canvas;

/**
 * A single drawing step applied to the canvas it is given.
 */
public interface ICommand {

    void execute(Canvas canvas);
}
