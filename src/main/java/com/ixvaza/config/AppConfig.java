package com.ixvaza.config;

import com.ixvaza.model.Constants;

import java.util.EnumSet;

public class AppConfig {

    // readers this build supports, in the order a default reader is picked
    public static final EnumSet<Constants.ReaderType> ReaderRegistry =
            EnumSet.of(Constants.ReaderType.DRD50, Constants.ReaderType.BLUEPAD, Constants.ReaderType.GARDAZO);
    public static final EnumSet<Constants.ReaderType> readerRegistry = ReaderRegistry;

    public static boolean showBranchOption = true;
    public static boolean showSubsidiaryAsName = false;
    public static boolean showLanguageOption = true;

    private static String baseUrl;

    // backend address: setBaseUrl(), else the system property "ixvaza.baseUrl", else this machine
    public static String getBaseUrl() {
        if (baseUrl != null)
            return baseUrl;
        return System.getProperty("ixvaza.baseUrl", "http://127.0.0.1:8080/");
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
