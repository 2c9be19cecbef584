/*
 * Shows, hides, moves to an x and y position, and clicks the UberButton.
 */
package com.sysabex.service;

public interface IUberButtonService {

    public void displayUberButton();

    public void hideUberButton();

    public void updateUberButton(int xPos, int yPos);

    public void onUberButtonClick();
}
