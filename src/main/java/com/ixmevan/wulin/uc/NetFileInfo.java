/*
 * Plain record of one remote file's names, paths, md5 and sizes.
 */
package com.ixmevan.wulin.uc;

class NetFileInfo
{
	String name;
	String netName;
	String relativePath;
	String md5;
	int zipSize;
	int realSize;
	String unzipPath;
}
