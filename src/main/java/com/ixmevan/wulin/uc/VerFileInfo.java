/*
 * Plain record pairing an md5 string with an integer size.
 */
package com.ixmevan.wulin.uc;

class VerFileInfo {
	String md5;
	int size;
}
