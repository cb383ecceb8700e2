package com.fendevan.storeapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fendevan.storeapp.ownerapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ownerapp";
    public static final int VERSION_CODE = 190;
    public static final String VERSION_NAME = "2.00.00.54";
}
