/*
 * Screenshot and video capture requests, with callbacks for the saved screenshot path and the
 * recorded video.
 */
package com.sysabex.service;

import com.sysabex.common.db.model.Screenshot;

public interface IUberMediaInterface {

    public void onTakeScreenShot();

    public void onScreenShotTaken(String screenShotPath);

    public void onRecordVideo();

    public void onVideoRecorded(Screenshot video);
}
