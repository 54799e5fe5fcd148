package com.belveria.wallet;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pet.wallet";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "official";
    public static final int VERSION_CODE = 268;
    public static final String VERSION_NAME = "2.6.8";
    public static final boolean LOG_ENABLED = false;
    public static final String FLAVOR_PREFIX = "pet";
}
