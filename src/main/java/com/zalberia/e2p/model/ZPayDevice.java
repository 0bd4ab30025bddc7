/*
 * Describes one print device, with its site, customer, pass-code and e-mail message settings, as a
 * bean that Gson fills from JSON and that PrinterResponse holds as its printer. Each
 * @SerializedName repeats the field's own name, which pins the JSON key, so renaming a Java field
 * does not change what is read. A key missing from the JSON leaves the field at its Java default:
 * null for strings, false for booleans and 0 for ints. The class does no validation, and its
 * getters return whatever was parsed or last set.
 */
package com.zalberia.e2p.model;

import com.google.gson.annotations.SerializedName;

public class ZPayDevice {
    @SerializedName("deviceID")
    private String deviceID;

    @SerializedName("printerName")
    private String printerName;

    @SerializedName("showCopiesOption")
    private boolean showCopiesOption;

    @SerializedName("showColorOption")
    private boolean showColorOption;

    @SerializedName("showPageRangeOption")
    private boolean showPageRangeOption;

    @SerializedName("showDuplexOption")
    private boolean showDuplexOption;

    /**
     * The field name starts with "is", so its accessors drop that prefix and become
     * isDuplexAsDefault and setDuplexAsDefault. The annotation keeps the JSON key as
     * "isDuplexAsDefault".
     */
    @SerializedName("isDuplexAsDefault")
    private boolean isDuplexAsDefault;

    /**
     * The location values are strings, so Gson keeps a JSON number as its text; for example, 45.5
     * becomes "45.5". Callers must parse these values before doing arithmetic on them.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("elevation")
    private String elevation;

    @SerializedName("distance")
    private String distance;

    @SerializedName("alphanumeric")
    private boolean alphanumeric;

    /**
     * This is an int field. A JSON value with a fraction, such as 4.5, or one beyond the int range
     * makes Gson fail to parse the whole reply instead of rounding the value.
     */
    @SerializedName("minPassCode")
    private int minPassCode;

    @SerializedName("siteCode")
    private String siteCode;

    @SerializedName("siteName")
    private String siteName;

    /**
     * siteKey follows the same int parsing rule as minPassCode.
     */
    @SerializedName("siteKey")
    private int siteKey;

    /**
     * EmailConfig starts its showPassCode as true, but a reply without this key leaves this one
     * false.
     */
    @SerializedName("showPassCode")
    private boolean showPassCode;

    @SerializedName("showPrintOption")
    private boolean showPrintOption;

    @SerializedName("passCodePrompt")
    private String passCodePrompt;

    @SerializedName("printNamePrompt")
    private String printNamePrompt;

    @SerializedName("customerCode")
    private String customerCode;

    @SerializedName("customerName")
    private String customerName;

    /**
     * maxFileSize is also an int, so it holds at most 2147483647, and a larger value in the reply
     * makes parsing fail. Its unit is not stated here.
     */
    @SerializedName("maxFileSize")
    private int maxFileSize;

    /**
     * The e-mail message keys begin with a lower-case "eP", so the accessors read
     * isePDisplayReleaseID, getePGreeting and so on. The annotation keeps each JSON key
     * independent of those accessor names.
     */
    @SerializedName("ePDisplayReleaseID")
    private boolean ePDisplayReleaseID;

    @SerializedName("ePGreeting")
    private String ePGreeting;

    @SerializedName("ePSignature")
    private String ePSignature;

    @SerializedName("ePLogoURL")
    private String ePLogoURL;

    @SerializedName("ePEmailDescription")
    private String ePEmailDescription;

    // Getters and Setters

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public boolean isShowCopiesOption() {
        return showCopiesOption;
    }

    public void setShowCopiesOption(boolean showCopiesOption) {
        this.showCopiesOption = showCopiesOption;
    }

    public boolean isShowColorOption() {
        return showColorOption;
    }

    public void setShowColorOption(boolean showColorOption) {
        this.showColorOption = showColorOption;
    }

    public boolean isShowPageRangeOption() {
        return showPageRangeOption;
    }

    public void setShowPageRangeOption(boolean showPageRangeOption) {
        this.showPageRangeOption = showPageRangeOption;
    }

    public boolean isShowDuplexOption() {
        return showDuplexOption;
    }

    public void setShowDuplexOption(boolean showDuplexOption) {
        this.showDuplexOption = showDuplexOption;
    }

    public boolean isDuplexAsDefault() {
        return isDuplexAsDefault;
    }

    public void setDuplexAsDefault(boolean duplexAsDefault) {
        isDuplexAsDefault = duplexAsDefault;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getElevation() {
        return elevation;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isAlphanumeric() {
        return alphanumeric;
    }

    public void setAlphanumeric(boolean alphanumeric) {
        this.alphanumeric = alphanumeric;
    }

    public int getMinPassCode() {
        return minPassCode;
    }

    public void setMinPassCode(int minPassCode) {
        this.minPassCode = minPassCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(int siteKey) {
        this.siteKey = siteKey;
    }

    public boolean isShowPassCode() {
        return showPassCode;
    }

    public void setShowPassCode(boolean showPassCode) {
        this.showPassCode = showPassCode;
    }

    public boolean isShowPrintOption() {
        return showPrintOption;
    }

    public void setShowPrintOption(boolean showPrintOption) {
        this.showPrintOption = showPrintOption;
    }

    public String getPassCodePrompt() {
        return passCodePrompt;
    }

    public void setPassCodePrompt(String passCodePrompt) {
        this.passCodePrompt = passCodePrompt;
    }

    public String getPrintNamePrompt() {
        return printNamePrompt;
    }

    public void setPrintNamePrompt(String printNamePrompt) {
        this.printNamePrompt = printNamePrompt;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public boolean isePDisplayReleaseID() {
        return ePDisplayReleaseID;
    }

    public void setePDisplayReleaseID(boolean ePDisplayReleaseID) {
        this.ePDisplayReleaseID = ePDisplayReleaseID;
    }

    public String getePGreeting() {
        return ePGreeting;
    }

    public void setePGreeting(String ePGreeting) {
        this.ePGreeting = ePGreeting;
    }

    public String getePSignature() {
        return ePSignature;
    }

    public void setePSignature(String ePSignature) {
        this.ePSignature = ePSignature;
    }

    public String getePLogoURL() {
        return ePLogoURL;
    }

    public void setePLogoURL(String ePLogoURL) {
        this.ePLogoURL = ePLogoURL;
    }

    public String getePEmailDescription() {
        return ePEmailDescription;
    }

    public void setePEmailDescription(String ePEmailDescription) {
        this.ePEmailDescription = ePEmailDescription;
    }
}
