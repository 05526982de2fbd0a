package com.raldanex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
