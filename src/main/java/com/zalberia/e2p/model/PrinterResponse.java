/*
 * Gson binds a reply's "authorized", "note" and "printer" keys to these fields, and parses the
 * last one as a nested ZPayDevice. A missing key leaves the field false or null.
 */
package com.zalberia.e2p.model;

import com.google.gson.annotations.SerializedName;

public class PrinterResponse {
    @SerializedName("authorized")
    private boolean authorized;
    @SerializedName("note")
    private String note;
    @SerializedName("printer")
    private ZPayDevice printer;

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ZPayDevice getPrinter() {
        return printer;
    }

    public void setPrinter(ZPayDevice printer) {
        this.printer = printer;
    }
}
