/*
 * Converts between Date and text in the pattern yyyy-MM-dd HH:mm:ss.SSSZ, always in UTC, so the
 * epoch formats as 1970-01-01 00:00:00.000+0000 and parsing that text gives the same instant back.
 * Each call builds its own formatter, so calls share no formatter state. Null input gives null in
 * both directions, and so does unparseable text.
 */
package com.tellaza.quicktouch.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateParser {
    
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";

    public static String dateToString(Date date){
        
        if(date == null)
            return null;
        else{
        	DateFormat df = new SimpleDateFormat(dateFormat);
        	df.setTimeZone(utc);
        	return df.format(date);
        }
    }

    public static Date stringToDate(String dateAsString){
        try{
        	DateFormat df = new SimpleDateFormat(dateFormat);
        	df.setTimeZone(utc);
        	return df.parse(dateAsString);
        }catch(ParseException | NullPointerException ex){
            return null;
        }
    }

}
