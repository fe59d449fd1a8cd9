/*
 * Integer error codes shared by the update process. HttpDownloader sends FAIL_OPEN_CONNECTION,
 * FAIL_CREATE_FILE_FOR_DOWNLOAD and FAIL_DOWNLOAD_CONTENT to its handler under the key errorCode,
 * together with a message.
 */
package com.ixmevan.wulin.uc;

class UpdateError
{
	/**
	 * Zero means no error. The failure codes run from 1 to 36 without gaps or duplicates, so a
	 * receiver can switch on the number alone.
	 */
	public static final int NO_ERROR							= 0;
	public static final int UNKNOWN_ERROR						= 1;

	public static final int INVALID_SIMPLE_VER_FILE				= 2;
	public static final int FAIL_DOWNLOAD_UPDATE_FILE			= 3;
	public static final int	FAIL_GET_MD5						= 4;
	public static final int APK_MD5_NOT_MATCH					= 5;
	public static final int FAIL_SAVE_VERSION_FILE				= 6;
	public static final int	FAIL_SAVE_UPDATE_FILE				= 7;
	public static final int	FAIL_DOWNLOAD_SIMPLE_VER_FILE		= 8;
	
	public static final int FAIL_GET_OLD_FULL_VER_INFO			= 9;
	public static final int FAIL_DOWNLOAD_FULL_VER_FILE			= 10;
	public static final int FAIL_UNZIP_FULL_VER_FILE			= 11;
	public static final int FAIL_GET_FULL_VER_FILE_MD5			= 12;
	public static final int FULL_VER_FILE_MD5_NOT_MATCH			= 13;
	/**
	 * These next three codes are the ones HttpDownloader reports: connecting, creating the target
	 * file, and reading the body.
	 */
	public static final int FAIL_OPEN_CONNECTION				= 14;
	public static final int FAIL_CREATE_FILE_FOR_DOWNLOAD		= 15;
	public static final int FAIL_DOWNLOAD_CONTENT				= 16;
	public static final int DOWNLOAD_WITH_UNKNOWN_EXCEPTION		= 17;
	public static final int FAIL_GET_OLD_FULL_VER_FILE_FROM_UPDATE_DIR	= 18;
	public static final int FAIL_GET_OLD_FULL_VER_FILE_FROM_ASSETS		= 19;
	public static final int FAIL_PARSE_OLD_FULL_VER_FILE		= 20;

	public static final int FAIL_CREATE_RUNNING_RECORD_FILE		= 21;
	public static final int FAIL_OPEN_RUNNING_RECORD_FILE		= 22;
	public static final int FAIL_LOAD_RUNNING_RECORD_FILE		= 23;
	public static final int FAIL_WRITE_RUNNING_RECORD_FILE		= 24;

	public static final int	SD_CARD_NOT_AVAILABLE				= 25;
	public static final int RES_NOT_FOUND_IN_SD_CARD			= 26;
	public static final int FAIL_CREATE_DIR						= 27;
	public static final int INVALID_APK_VER_FILE				= 28;
	
	public static final int	NO_COTYPE_APK_FILE					= 29;
	public static final int	FAIL_DOWNLOAD_APK_VER_FILE			= 30;
	public static final int FAIL_UNZIP_APK_VER_FILE				= 31;
	public static final int HANDLE_APK_VER_FILE_EXCEPTION		= 32;
	public static final int HANDLE_SIMPLE_VER_FILE_EXCEPTION	= 33;
	public static final int HANDLE_FULL_VER_FILE_EXCEPTION		= 34;
	public static final int FAIL_GET_APK_VER_FILE_MD5			= 35;
	public static final int	APK_VER_FILE_MD5_NOT_MATCH			= 36;
}
