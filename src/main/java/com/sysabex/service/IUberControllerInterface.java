/*
 * Stack of AbstractController screens: show one on top, close the current one, or clear them all.
 */
package com.sysabex.service;

import com.sysabex.service.controllers.base.AbstractController;

public interface IUberControllerInterface {

    public void showController(AbstractController controller);

    public void clearStackControllers();

    public void closeCurrentController();
}
