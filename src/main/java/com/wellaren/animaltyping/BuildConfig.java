package com.wellaren.animaltyping;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.wellaren.animaltyping.lite";
   public static final String BUILD_TYPE = "release";
   public static final String FLAVOR = "liteGoogle";
   public static final int VERSION_CODE = 16;
   public static final String VERSION_NAME = "3.24-lite";
   public static final String FLAVOR_version = "lite";
   public static final Boolean autoTyping = false;
   public static final Boolean controlCamera = autoTyping;
   public static final Boolean forcedIsPhone = controlCamera;
   public static final Boolean isAmazon = forcedIsPhone;
   public static final Boolean isLiteVersion = true;
   public static final Boolean showTestingStuff = isAmazon;
   public static final String FLAVOR_store = "google";
   public static final boolean DEBUG = false;

}
