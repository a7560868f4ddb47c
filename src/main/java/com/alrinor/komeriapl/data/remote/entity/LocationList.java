/*
 * Wraps a list of Location_ entries; getList() returns the public list itself, or null.
 */
package com.alrinor.komeriapl.data.remote.entity;

import java.util.List;

public class LocationList {
    public List<Location_> location;

    public List<Location_> getList() { return this.location; }
}
