/*
 * Reads a UTF-8 XML version manifest from a stream into a FullVersionInfo with a pull parser. The
 * root element supplies the three version strings, each dir element opens a DirectoryInfo and each
 * file element opens a FileInfo. A file end tag stores the current FileInfo in the most recent
 * DirectoryInfo under its name, and a dir end tag stores that directory under its path. An entry
 * with a repeated name or path replaces the earlier one.
 */
package com.ixmevan.wulin.uc;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class FullVersionParser{
	public static FullVersionInfo parse(InputStream is) throws Exception{
		FullVersionInfo fullVer = null;
        DirectoryInfo dirInfo = null;
        FileInfo fileInfo = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		int event = parser.getEventType();
		while(event!=XmlPullParser.END_DOCUMENT){
			switch(event){
			case XmlPullParser.START_DOCUMENT:
				fullVer = new FullVersionInfo();
				break;
			case XmlPullParser.START_TAG:
				if("root".equals(parser.getName())){
					fullVer.updateVersion  = parser.getAttributeValue(null,"UpdateVersion");
					fullVer.apkVersionCode  = parser.getAttributeValue(null,"ApkVersionCode");
					fullVer.apkVersionName  = parser.getAttributeValue(null,"ApkVersionName");
				}else if("dir".equals(parser.getName())){
					dirInfo = new DirectoryInfo();
					dirInfo.dirPath = parser.getAttributeValue(null,"path");
				}else if("file".equals(parser.getName())){
                    fileInfo = new FileInfo();
                    fileInfo.name = parser.getAttributeValue(null,"name");
                    fileInfo.md5 = parser.getAttributeValue(null,"md5");
                    // A missing or non-numeric zipSize or realSize makes Integer.parseInt throw
                    // NumberFormatException, which propagates out of parse without a result.
                    fileInfo.zipSize = Integer.parseInt(parser.getAttributeValue(null,"zipSize"));
                    fileInfo.realSize = Integer.parseInt(parser.getAttributeValue(null,"realSize"));
                }        
				break;
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("file")) {
                    dirInfo.files.put(fileInfo.name,fileInfo);
                } else if(parser.getName().equals("dir")) {
                    fullVer.dirs.put(dirInfo.dirPath,dirInfo);
                }
			default:
				break;
			}

			event = parser.next();
		}

		return fullVer;


	}
}
