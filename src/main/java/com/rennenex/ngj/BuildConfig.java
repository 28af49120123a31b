package com.rennenex.ngj;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
