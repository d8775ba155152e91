package ru.bridenia.apps.store.flowersshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.bridenia.apps.store.flowersshop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "original";
  public static final int VERSION_CODE = 180;
  public static final String VERSION_NAME = "1.7.4";
}
