/*
 * Deprecated plain holder pairing a city name with its numeric id.
 */
package com.solrivik.bida.bean;

@Deprecated
public class CityChild {

	public String name;
	public int id;
}
