/*
 * Holds the base URL prefix that Client prepends to endpoint paths.
 */
package com.mivovex.creativebutton.net;

/**
 * 存储url的类
 *
 */
public class URLName {
	public static String url = "http://api.";
}
