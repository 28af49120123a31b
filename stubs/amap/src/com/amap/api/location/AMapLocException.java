/*
 * Stand-in for the AMap location SDK's error object (no registry serves that SDK): the error code of
 * a fix, 0 when the fix succeeded.
 */
package com.amap.api.location;

public class AMapLocException {
	private final int mErrorCode;

	AMapLocException(int _errorCode) {
		mErrorCode = _errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
