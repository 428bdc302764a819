/*
 * Shared app-wide values: the server root from which the web-service, game API, icon, image and
 * studio URLs are built by concatenation, the version strings, the preferences file name and a
 * mutable flag.
 */
package com.peltanix.userapp;

public class Constant {
    public static final String vercode="5.5.3";
    public static final String appver = "53";
    public static final String root="https://app-server.example/";
    public static final String gameapi=root+"games/api/";
    public static final String prefix = root+"webservices/";
    public static final String gamesicon = root+"games/icons/";
    public static final String imgpath = root+"primary/";
    public static final String studiopath = root+"studio/";
    public static final String mypref="peltanix";
    public static Boolean checkJoin = false;
}
