package ru.vellanix.apps.ultima;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.aalab.app.uralsound";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uralsound";
  public static final int VERSION_CODE = 18031914;
  public static final String VERSION_NAME = "2.1.2";
}
