/*
 * Holds one buyer's profile as mutable fields, with a copy constructor and accessors; some getters
 * normalize the stored value instead of returning it raw. ClientJson fills instances from JSON and
 * writes a subset back, ClientManager keys them by getBuyerKey, and ClientImageService uploads the
 * signature bitmap. The copy constructor and serialization both read through the getters, so their
 * normalization carries into copies and saved data: an empty key, a derived full name, and an
 * empty image URL turned to null.
 */
package com.ixvaza.model;

import android.graphics.Bitmap;

public class Client {

    private int status;
    private boolean verified;

    private String zipCode;
    private String birthdate;

    private String phone;
    private String city;
    private String country;
    private String email;

    private int countryId;
    private String documentType;

    private String address;
    private String province;

    private int buyerId;
    private String buyerKey;

    private String documentNumber;

    private String fullName;
    private String buyerImageUrl;

    /**
     * These start as empty strings, not null, so the fallback in getFullName has text to join;
     * with neither name set it returns a single space.
     */
    private String firstName = "";
    private String lastName = "";


    /**
     * Kept only in memory: ClientJson neither writes nor reads a signature, so it is gone once
     * clients are reloaded from preferences.
     */
    private Bitmap signature;


    public Client() {



    }

    /**
     * Copies field by field through the getters, so a null buyerKey becomes "", an empty fullName
     * becomes the joined first and last name, and an empty image URL becomes null. The Bitmap
     * reference is assigned, so both objects point at the same bitmap.
     */
    public Client(Client c) {


        buyerId = c.getBuyerId();
        buyerKey = c.getBuyerKey();

        email = c.getEmail();
        firstName = c.getFirstName();
        lastName = c.getLastName();
        fullName = c.getFullName();
        verified = c.isVerified();

        address = c.getAddress();
        province = c.getProvince();
        zipCode = c.getZipCode();
        birthdate = c.getBirthdate();
        phone = c.getPhone();
        city = c.getCity();
        countryId = c.getCountryId();
        buyerImageUrl = c.getBuyerImageUrl();
        signature = c.getSignature();
        country = c.getCountry();

        documentType = c.getDocumentType();
        documentNumber = c.getDocumentNumber();


        status = c.getStatus();

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public int getId() {
        return getBuyerId();
    }

    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    /**
     * Never returns null: an unset key reads as "", and ClientJson.parseClients would use that as
     * the map key.
     */
    public String getBuyerKey() {

        if (buyerKey == null) {

            return "";

        } else {

            return buyerKey;

        }

    }

    public void setBuyerKey(String buyerKey) {
        this.buyerKey = buyerKey;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * With no stored full name, or an empty one, it joins first name, a space and last name: "A"
     * and "B" give "A B", and only a first name "A" gives "A " with a trailing space.
     */
    public String getFullName() {

        if (fullName == null || fullName.isEmpty()) {

            return getFirstName() + " " + getLastName();

        } else {

            return fullName;

        }

    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Maps an empty URL to null and passes null or non-empty values through, so a single null
     * check covers every case with no image.
     */
    public String getBuyerImageUrl() {

        if (buyerImageUrl != null && buyerImageUrl.length() == 0) {

            return null;

        } else {

            return this.buyerImageUrl;

        }

    }

    public void setBuyerImageUrl(String buyerImageUrl) {
        this.buyerImageUrl = buyerImageUrl;
    }

    public Bitmap getSignature() {
        return signature;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }


    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
