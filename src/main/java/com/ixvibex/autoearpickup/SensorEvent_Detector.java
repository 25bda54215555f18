package com.ixvibex.autoearpickup;

import com.squareup.seismic.ShakeDetector;

/**
 * Shake detector whose sensitivity can be read back. Setting_Activity and Service_Class set the
 * stored "shake" value (11..15) on it; seismic's ShakeDetector does the detection and calls
 * Listener.hearShake.
 */
public class SensorEvent_Detector extends ShakeDetector {

    private int sensitivity = SENSITIVITY_MEDIUM;

    public SensorEvent_Detector(Listener listener) {
        super(listener);
    }

    @Override
    public void setSensitivity(int sensitivity) {
        super.setSensitivity(sensitivity);
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return sensitivity;
    }
}
