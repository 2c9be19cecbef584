/*
 * Process-wide stack of controllers whose top entry is the one being shown. startController pushes
 * and shows a new controller only if the current top allows it, without closing the one beneath.
 * Removal pops and closes, and clear closes all entries from the top down. Lookups on an empty
 * stack return null or do nothing instead of throwing, printing the exception. Only instance
 * creation is synchronized.
 */
package com.sysabex.service.controllers;

import com.sysabex.service.controllers.base.AbstractController;

import java.util.EmptyStackException;
import java.util.Stack;

public final class ControllerManager {

    private Stack<AbstractController> controllers = new Stack<AbstractController>();

    private static ControllerManager INSTANCE;

    public static ControllerManager getInstance() {

        // Created lazily on first call; the lock is taken only while no instance exists.
        if (INSTANCE == null) {

            synchronized (ControllerManager.class) {

                if (INSTANCE == null) {

                    INSTANCE = new ControllerManager();
                }
            }
        }

        return INSTANCE;
    }

    // Методы управления контроллерами

    public void startController(AbstractController controller) {

        // With an empty stack any controller starts; otherwise the top's
        // checkPermissionShowController decides, and LockController and LoginController refuse
        // everything.
        if (canStartController(controller)) {

            addController(controller);
            showCurrentController();

        }

    }

    private void addController(AbstractController controller) {
        controllers.push(controller);
    }

    private boolean canStartController(AbstractController newController) {

        AbstractController lastController = getLastController();
        return (lastController == null) || (lastController.checkPermissionShowController(newController));
    }

    /**
     * The controller beneath is not shown again here, so the caller must call
     * showCurrentController for that.
     */
    public void removeLastController() {

        try {
            AbstractController controller = controllers.pop();
            if (controller != null) {
                controller.closeController();
            }
        } catch (EmptyStackException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void clear() {

        try {
            while (!controllers.empty()) {
                AbstractController controller = controllers.pop();
                controller.closeController();
            }
        } catch (EmptyStackException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isEmpty() {
        return (controllers == null) || (controllers.isEmpty());
    }

    public AbstractController getLastController() {

        try {
            return controllers.peek();
        } catch (EmptyStackException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void showCurrentController() {

        try {
            AbstractController controller = controllers.peek();
            if (controller != null) {
                controller.showController();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (EmptyStackException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the top controller but leaves it on the stack, so showCurrentController can show it
     * again.
     */
    public void hideCurrentController() {

        if (!isEmpty()) {

            try {
                AbstractController controller = controllers.peek();
                if (controller != null) {
                    controller.closeController();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (EmptyStackException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only the top controller is told about the orientation change.
     */
    public void orientationChanged() {

        AbstractController controller = getLastController();

        if (controller != null) {
            controller.onOrientationChanged();
        }
    }

}
