package com.jaldario.mc.app;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
