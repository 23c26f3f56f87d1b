package com.valrivik.auto;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
