/*
 * Holds the claims carried in the payload of an ID token and builds one from the raw dot-separated
 * token string. decodeIdToken takes the middle segment, turns its base64url alphabet into the
 * standard one, decodes it as UTF-8 JSON and lets Gson map each claim onto the field whose
 * @SerializedName matches. Claims absent from the JSON stay null, or 0.0 for the numeric ones.
 */
package com.zalberia.e2p.lib.oAuth2;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class IdToken {
    @SerializedName("aud")
    private String aud;

    @SerializedName("iss")
    private String iss;

    /**
     * Timestamps are doubles so Gson accepts any JSON number here, whole or fractional.
     */
    @SerializedName("iat")
    private double iat;

    @SerializedName("nbf")
    private double nbf;

    @SerializedName("exp")
    private double exp;

    @SerializedName("aio")
    private String aio;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("oid")
    private String oid;

    @SerializedName("preferred_username")
    private String preferred_username;

    @SerializedName("rh")
    private String rh;

    @SerializedName("sub")
    private String sub;

    @SerializedName("tid")
    private String tid;

    @SerializedName("uti")
    private String uti;

    @SerializedName("ver")
    private String ver;

    public String getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public double getIat() {
        return iat;
    }

    public void setIat(double iat) {
        this.iat = iat;
    }

    public double getNbf() {
        return nbf;
    }

    public void setNbf(double nbf) {
        this.nbf = nbf;
    }

    public double getExp() {
        return exp;
    }

    public void setExp(double exp) {
        this.exp = exp;
    }

    public String getAio() {
        return aio;
    }

    public void setAio(String aio) {
        this.aio = aio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getPreferred_username() {
        return preferred_username;
    }

    public void setPreferred_username(String preferred_username) {
        this.preferred_username = preferred_username;
    }

    public String getRh() {
        return rh;
    }

    public void setRh(String rh) {
        this.rh = rh;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUti() {
        return uti;
    }

    public void setUti(String uti) {
        this.uti = uti;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public static
    IdToken decodeIdToken( String idTokenStr )
    {
        Gson gson = new Gson();

        // split takes a regex, so the dot must be escaped; a string without a dot gives one
        // element and the index 1 below throws ArrayIndexOutOfBoundsException.
        String [] idTokenArray = idTokenStr.split("\\.");

        // The basic decoder rejects '-' and '_', so they are mapped to '+' and '/'; for example
        // "ab-_" becomes "ab+/". Missing '=' padding is accepted by the decoder.
        String encodedToken = idTokenArray[1].replaceAll("-", "+").replaceAll("_", "/");

        String idTokenDecoded = new String(Base64.getDecoder().decode(encodedToken), StandardCharsets.UTF_8);

        // JSON keys with no matching field are ignored; text that is not valid JSON makes Gson
        // throw JsonSyntaxException.
        return gson.fromJson( idTokenDecoded , IdToken.class );
    }
}
