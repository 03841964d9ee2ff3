/*
 * Holds shared constants: a custom key, a database location, and the preference key with integer
 * codes for the UI mode.
 */
package com.tellaza.quicktouch.draterex;

public class Constant {
    public static final String CUSTOM_KEY = "YOUR_CUSTOM_KEY";
    public static final String CUSTOM_DB_LOCATION = null;

	//	For SharePreference Key/Value of UI
	public static final String SPREF_KEY_MODE = "SPREF_KEY_MODE";

	public static final int SPREF_VAL_MODE_HIGH_SECURE = 0;
	public static final int SPREF_VAL_MODE_NORMAL  = 1;
	public static final int SPREF_VAL_MODE_CONTROL = 2;

	/**
	 * One past the highest mode code, so valid modes run 0 to 2.
	 */
	public static final int SPREF_VAL_MODE_MAX = 3;
	public static final int SPREF_VAL_MODE_DEFAULT = SPREF_VAL_MODE_CONTROL;
}
