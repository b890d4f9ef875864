/*
 * Mutable, serializable record of one card payment: cardholder and contact details; the card's
 * number, tracks, EMV and PIN data; and the reader's device and battery state. Most members are
 * plain accessors. Some getters derive a value (display name, masked number, number length), and
 * several read a different field when their own is null, so one stored value can surface under two
 * names. Callers therefore need to know which setter fills which field before reading the aliased
 * getters.
 */
package com.ixvaza.data;

import java.io.Serializable;

public class PaymentData implements Serializable {
    private String firstName;
    private String lastName;
    private String documentNumber;
    private String cardNumber;
    private String displayName;
    private String email;
    private String address;
    private String city;
    private String province;
    private String postalCode;
    private String phone;
    private String bankName;
    private String cardHolderName;
    private boolean active;
    /**
     * Holds a fraction once setBatteryLevel has normalised the input.
     */
    private float batteryLevel;
    private String serialNumber;
    private boolean connected;
    private String model;
    private String firmware;
    private String manufacturer;
    private String deviceId;
    private boolean charging;
    private String deviceName;
    private String deviceVersion;
    /**
     * Starts empty so getNickname returns an empty string rather than null when nothing else
     * assigns it.
     */
    private String nickname = "";
    private String cardData;
    private String expireDate;
    private String serviceCode;
    private String transactionType;
    private String emvTags;
    private String emvApp;
    private String pinBlock;
    private String pinKsn;
    private String ksn;
    private String track1data;
    private String track2data;
    private String track2Alt;
    private boolean contactless;
    private boolean fallback;
    private boolean pinOfflineInserted;

    public String getNickname() {
        return nickname;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isCharging() {
        return charging;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    // Accepts either a fraction or a percentage and stores a fraction
    public void setBatteryLevel(float batteryLevel) {
        // Only values above 1.0 are divided by 100: 85 becomes 0.85, 100 becomes 1.0, 0.85 stays
        // 0.85, and exactly 1.0 is kept as a full fraction.
        this.batteryLevel = batteryLevel > 1.0f ? batteryLevel / 100 : batteryLevel;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Counts every character of the stored number, spaces included, and throws
     * NullPointerException when no number has been set.
     */
    public int getCardNumberLength() {
        return cardNumber.length();
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getDisplayName() {
        // Built lazily from first and last name and written back to the field, so later calls
        // reuse it until setDisplayName replaces it.
        if (displayName == null) {
            displayName = firstName + " " + lastName;
        }
        // Slashes and backslashes are replaced on every read but never stored: a stored PEREZ/JUAN
        // is returned as PEREZ JUAN.
        return displayName.replace("/", " ").replace("\\", " ");
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    // the Datecs reader code keeps the chip's online data (tag C8) in the phone field
    public String getEmvTags() {
        // The fallback applies only to null; an empty emvTags string is returned as is and hides
        // the phone value.
        return emvTags != null ? emvTags : phone;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public String getEmvApp() {
        return emvApp;
    }

    public void setEmvApp(String emvApp) {
        this.emvApp = emvApp;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public String getPinKsn() {
        return pinKsn;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    // the Datecs reader code keeps the KSN (or the chip challenge) in the card holder name field
    public String getKsn() {
        // setCardHolder and setCardHolderName write the same field, so either one also changes
        // this result while ksn is null.
        return ksn != null ? ksn : cardHolderName;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack1data() {
        return track1data;
    }

    public void setTrack1data(String track1data) {
        this.track1data = track1data;
    }

    // the Datecs reader code keeps the encrypted tracks in the bank name field
    public String getTrack2data() {
        // Only a null track2data defers to bankName, so setBankName also changes this result in
        // that case.
        return track2data != null ? track2data : bankName;
    }

    public void setTrack2data(String track2data) {
        this.track2data = track2data;
    }

    public String getTrack2Alt() {
        return track2Alt;
    }

    public void setTrack2Alt(String track2Alt) {
        this.track2Alt = track2Alt;
    }

    public boolean isContactless() {
        return contactless;
    }

    public void setContactless(boolean contactless) {
        this.contactless = contactless;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public boolean isPinOfflineInserted() {
        return pinOfflineInserted;
    }

    public void setPinOfflineInserted(boolean pinOfflineInserted) {
        this.pinOfflineInserted = pinOfflineInserted;
    }

    // the encrypted security code is kept in the e-mail field
    public String getSecurityCode() {
        return email;
    }

    // the holder's document is kept in the city field and its type in the province field
    public String getHolderIdentificationNumber() {
        return city;
    }

    public String getHolderIdentificationType() {
        return province;
    }

    /**
     * getFirmwareVersion, getHolderName, getCardHolder and setCardHolder only forward to the
     * matching firmware and cardHolderName accessors.
     */
    public String getFirmwareVersion() {
        return getFirmware();
    }

    /**
     * Widens the float fraction to double, so 0.85f reads as about 0.8500000238.
     */
    public double getBatteryCharge() {
        return getBatteryLevel();
    }

    public String getHolderName() {
        return getCardHolderName();
    }

    public String getCardHolder() {
        return getCardHolderName();
    }

    public void setCardHolder(String cardHolder) {
        setCardHolderName(cardHolder);
    }

    // the entry mode ("swipe", "emv", "manual") is the card's model, as CardPayment reads it
    public void setEntryMode(String entryMode) {
        // Shares the model field with setModel, so whichever of the two runs last decides what
        // getModel returns.
        setModel(entryMode);
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    public String getMaskedCardNumber() {
        // The number 4111111111111111 gives **** **** **** 1111. Any number of four or more
        // characters gets the same three masked groups; null or shorter input gives an empty
        // string.
        if (cardNumber == null || cardNumber.length() < 4)
            return "";
        return "**** **** **** " + cardNumber.substring(cardNumber.length() - 4);
    }
}
