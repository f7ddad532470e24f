/*
 * Mutable static values shared by the chat helper classes in this package.
 */
package com.solrivik.bida.im;

public class DataConstance {

    public static boolean isShowCustom = false;

    public static String USERID="";
}
