/*
 * Declares ChatHandler as an empty class with no fields or methods.
 */
package com.solrivik.bida.core;

public class ChatHandler {

}
