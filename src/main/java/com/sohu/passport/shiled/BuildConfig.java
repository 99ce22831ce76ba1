package com.sohu.passport.shiled;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
