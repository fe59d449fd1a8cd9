/*
 * Parsed version manifest: three root version strings plus DirectoryInfo entries keyed by
 * directory path.
 */
package com.ixmevan.wulin.uc;

import java.util.HashMap;
import java.util.Map;

public class FullVersionInfo{
    String updateVersion;
    String apkVersionCode;
    String apkVersionName;
    Map<String,DirectoryInfo> dirs = new HashMap<String,DirectoryInfo>();
}
