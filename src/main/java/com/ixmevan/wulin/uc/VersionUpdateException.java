package com.ixmevan.wulin.uc;

/**
 * An update step that failed, with the UpdateError code that the error dialog shows.
 */
public class VersionUpdateException extends Exception {
	private static final long serialVersionUID = 1L;

	private int mErrorCode;
	private String mErrorMsg;

	public VersionUpdateException(int errorCode, String errorMsg) {
		// The message also goes to Exception, so getMessage and getErrorMsg give the same text.
		super(errorMsg);
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}
}
