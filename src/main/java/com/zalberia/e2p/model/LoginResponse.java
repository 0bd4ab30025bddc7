package com.zalberia.e2p.model;

import com.google.gson.annotations.SerializedName;

/**
 * The print cloud's answer to /services/admin/Auth. Gson maps the JSON keys success and msg.
 */
public class LoginResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("msg")
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }
}
