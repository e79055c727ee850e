/*
 * Holds one public static int, SIZE_100, set to 100 and not final.
 */
package com.tordara.analysis.server;

public class ConstantNet {
	public static int SIZE_100 = 100;;
	
}
