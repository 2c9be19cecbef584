/*
 * Callbacks for a controller being added and for the controller stack becoming empty.
 */
package com.sysabex.service.controllers;

import com.sysabex.service.controllers.base.AbstractController;

public interface OnControllerListener {
    public void onControllerAdded(AbstractController controller);
    public void onControllerStackEmpty();
}
