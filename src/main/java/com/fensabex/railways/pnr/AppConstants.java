/*
 * Two static strings shared by the app: a tag for exception logs and an app name.
 */
package com.fensabex.railways.pnr;

public class AppConstants {

    public static String exceptionTag = "EXCEPTION";
    public static String appName = "Indian Railways";
}
