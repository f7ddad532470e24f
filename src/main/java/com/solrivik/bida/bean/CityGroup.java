package com.solrivik.bida.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the city list (the hot cities, or the cities under one letter).
 */
public class CityGroup {

	public String name;
	public List<CityChild> childs = new ArrayList<CityChild>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
