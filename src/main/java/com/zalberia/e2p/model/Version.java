package com.zalberia.e2p.model;

public class Version {
    private static String COPYRIGHT = "Copyright Northwind Labs 2024 - All rights reserved.";
    private static String PRODUCT = "Email-to-PRINT";
    private static String VERSION = "V26.09.21";

    public static String getCOPYRIGHT() {
        return COPYRIGHT;
    }

    public static String getPRODUCT() {
        return PRODUCT;
    }

    public static String getVERSION() {
        return VERSION;
    }
}
