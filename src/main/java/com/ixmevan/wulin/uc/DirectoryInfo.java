/*
 * One directory's path and its FileInfo entries, keyed by file name.
 */
package com.ixmevan.wulin.uc;

import java.util.HashMap;
import java.util.Map;

class DirectoryInfo{
    String dirPath;
    Map<String,FileInfo> files = new HashMap<String,FileInfo>();
}
