/*
 * Plain id-and-name pair for a city, with no result code.
 */
package com.solrivik.bida.core.model;

/**
 * 城市
 */
public class City {
    public int id;
    public String name;
}
