/*
 * Result holding hot cities, cities grouped under string keys, and expiredDate.
 */
package com.solrivik.bida.core.model;

import java.util.List;
import java.util.Map;

public class CityList extends Result {
    public String expiredDate;
    public List<City> hots;
    public Map<String, List<City>> map;
}
