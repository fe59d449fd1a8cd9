/*
 * One listed file: its name, MD5 string, zipped size and unpacked size.
 */
package com.ixmevan.wulin.uc;

class FileInfo{
    String name;
    String md5;
    int zipSize;
    int realSize;
}
