/*
 * Names the user table and its columns, plus the preferences file and its keys for the caller
 * number, password and remember-password flag.
 */
package com.soldanix.util;

public class Constant {
	
	public final static String USER_TABLE_NAME = "user";
	public final static String USER_ID = "userid";
	public final static String USER_CALLER = "caller";
	public final static String USER_PWD = "pwd";
	
    public final static String PREFERENCE = "config";
	public final static String PREFERENCE_NUM = "caller";
	public final static String PREFERENCE_PWD = "ppwd";
	public final static String PREFERENCE_REM = "flag";//是否记住密码
	
}
