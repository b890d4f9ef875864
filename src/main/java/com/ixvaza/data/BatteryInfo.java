/*
 * Mutable holder for a battery's status text and charge level, stored without checks.
 */
package com.ixvaza.data;

public class BatteryInfo {
    private String status;
    private float level;

    public void setStatus(String batteryStatus) {
        this.status = batteryStatus;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
