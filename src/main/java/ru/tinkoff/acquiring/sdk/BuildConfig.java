package ru.tinkoff.acquiring.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ru.tinkoff.acquiring.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String ASDK_VERSION_NAME = "2.8.2";
}
