/*
 * Package-private record of one APK's name, MD5 string, integer size and cotype field.
 */
package com.ixmevan.wulin.uc;

class ApkFileInfo{
    String name;
    String md5;
    int size;
    String cotype;
}
