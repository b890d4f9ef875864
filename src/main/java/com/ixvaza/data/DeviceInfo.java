/*
 * Plain mutable description of a card reader: name, brand, serial number, model, firmware text and
 * a nested BatteryInfo. Each setter stores its value as given without checks. The battery object
 * is held by reference, so changes made through the object returned by getBattery show up in this
 * DeviceInfo.
 */
package com.ixvaza.data;

public class DeviceInfo {
    private String name;
    private String brand;
    private String serialNumber;
    private String model;
    private String firmware;
    /**
     * Null until setBattery is called.
     */
    private BatteryInfo battery;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BatteryInfo getBattery() {
        return battery;
    }

    public void setBattery(BatteryInfo battery) {
        this.battery = battery;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }
}
