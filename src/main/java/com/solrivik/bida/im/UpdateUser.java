/*
 * Declares class UpdateUser, which has no members.
 */
package com.solrivik.bida.im;

public class UpdateUser {
}
