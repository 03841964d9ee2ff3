package com.tellaza.quicktouch.service.screenshot;

public class StringUtil {
    
    public static String getFileUrl(String filePath) {
        return "file://" + filePath;
    }
}
