/*
 * Holds one counter in a static field that starts at 0, shared across the process and reachable
 * directly or through the static getter and setter.
 */
package com.solrivik.bida.sys;

public class EdtCheckEntity {
	
	public static int checkNum = 0 ;

	public static int getCheckNum() {
		return checkNum;
	}

	public static void setCheckNum(int checkNum) {
		EdtCheckEntity.checkNum = checkNum;
	}	

}
