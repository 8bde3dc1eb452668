package com.belredor.wlmz.uc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
