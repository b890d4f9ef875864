/*
 * Holds the signed-in account: id and session token, email and name, country codes, a profile
 * image as a URL or bitmap, personal and address details, and permission flags. Every field starts
 * at its Java default (0, false or null) and changes only through its setter, which stores the
 * value as given without checks. Fields such as hasPin, the history flags, the terms URLs and the
 * address details have setters but no getter here.
 */
package com.ixvaza.model;

import android.graphics.Bitmap;

public class User {

	private int id;
	private String token;
	private String email;
	private String firstName;
	private String lastName;
	private boolean hasPin;
	/**
	 * countryCode and countryCodeNumeric are two separate strings set independently; neither is
	 * derived from the other.
	 */
	private String countryCode;
	private String countryCodeNumeric;
	private String profileImageUrl;
	/**
	 * The bitmap and profileImageUrl are independent: setting one never clears the other, and
	 * hasImageProfile accepts either.
	 */
	private Bitmap profileImage;
	/**
	 * The flags from here down are plain booleans set from outside. None is derived from another,
	 * and all are false until set.
	 */
	private boolean subuser;
	private boolean manualEntry;
	private boolean hasSubusers;
	private boolean createSubusers;
	private boolean fullHistory;
	private boolean userHistory;
	private boolean enabled;
	private boolean refunds;
	private boolean feedbackAvailable;
	private boolean annulments;
	private boolean editClients;
	private boolean generalOptionsAvailable;
	private boolean catalogEditor;
	private boolean closeBatch;
	private boolean canUploadPhoto;
	private boolean termsAccepted;
	private String termsURLes;
	private String termsURLen;
	private String occupation;
	private String birthdate;
	private String phone;
	private String address;
	private String addressLine2;
	private String zipCode;
	private String city;
	/**
	 * Province id is an int, so it holds 0 until set.
	 */
	private int provinceId;
	private boolean useDecidirWs;

	public int getId() { return id; }
	public String getToken() { return token; }
	public String getEmail() { return email; }
	/**
	 * Joins first and last name with one space. An unset part appears as the text null, so first
	 * name "A" with no last name gives "A null".
	 */
	public String getName() { return firstName + " " + lastName; }
	public String getCountryCode() { return countryCode; }
	public String getCountryCodeNumeric() { return countryCodeNumeric; }
	public String getProfileImageUrl() { return profileImageUrl; }
	/**
	 * True when a bitmap has been set or the URL has at least one character. A bitmap alone is
	 * enough, while an empty URL with no bitmap gives false.
	 */
	public boolean hasImageProfile() { return profileImage != null || (profileImageUrl != null && !profileImageUrl.isEmpty()); }
	public boolean isSubuser() { return subuser; }
	public boolean isManualEntry() { return manualEntry; }
	public boolean isRefunds() { return refunds; }
	public boolean isAnnulments() { return annulments; }
	public boolean isCanUploadPhoto() { return canUploadPhoto; }
	public boolean isUseDecidirWs() { return useDecidirWs; }

	/**
	 * Setters keep the value or reference given, and a null string replaces any earlier value.
	 */
	public void setId(int id) { this.id = id; }
	public void setToken(String token) { this.token = token; }
	public void setEmail(String email) { this.email = email; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public void setHasPin(boolean hasPin) { this.hasPin = hasPin; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public void setCountryCodeNumeric(String countryCodeNumeric) { this.countryCodeNumeric = countryCodeNumeric; }
	public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
	public void setProfileImage(Bitmap profileImage) { this.profileImage = profileImage; }
	public void setSubuser(boolean subuser) { this.subuser = subuser; }
	public void setManualEntry(boolean manualEntry) { this.manualEntry = manualEntry; }
	public void setHasSubusers(boolean hasSubusers) { this.hasSubusers = hasSubusers; }
	public void setCreateSubusers(boolean createSubusers) { this.createSubusers = createSubusers; }
	public void setFullHistory(boolean fullHistory) { this.fullHistory = fullHistory; }
	public void setUserHistory(boolean userHistory) { this.userHistory = userHistory; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setRefunds(boolean refunds) { this.refunds = refunds; }
	public void setFeedbackAvailable(boolean feedbackAvailable) { this.feedbackAvailable = feedbackAvailable; }
	public void setAnnulments(boolean annulments) { this.annulments = annulments; }
	public void setEditClients(boolean editClients) { this.editClients = editClients; }
	public void setGeneralOptionsAvailable(boolean generalOptionsAvailable) { this.generalOptionsAvailable = generalOptionsAvailable; }
	public void setCatalogEditor(boolean catalogEditor) { this.catalogEditor = catalogEditor; }
	public void setCloseBatch(boolean closeBatch) { this.closeBatch = closeBatch; }
	public void setCanUploadPhoto(boolean canUploadPhoto) { this.canUploadPhoto = canUploadPhoto; }
	public void setTermsAccepted(boolean termsAccepted) { this.termsAccepted = termsAccepted; }
	public void setTermsURLes(String termsURLes) { this.termsURLes = termsURLes; }
	public void setTermsURLen(String termsURLen) { this.termsURLen = termsURLen; }
	public void setOccupation(String occupation) { this.occupation = occupation; }
	public void setBirthdate(String birthdate) { this.birthdate = birthdate; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setAddress(String address) { this.address = address; }
	public void setAddressLine2(String addressLine2) { this.addressLine2 = addressLine2; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
	public void setCity(String city) { this.city = city; }
	public void setProvinceId(int provinceId) { this.provinceId = provinceId; }
	public void setUseDecidirWs(boolean useDecidirWs) { this.useDecidirWs = useDecidirWs; }
}
