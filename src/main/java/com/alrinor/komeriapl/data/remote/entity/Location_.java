/*
 * One postal lookup entry: public address strings and coordinates, with getters only for x and y.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class Location_ {
    public String postal;
    public String prefecture;
    public String city;
    public String town;
    public String city_kana;
    public String town_kana;
    /**
     * x and y are text, so callers parse them before any numeric use.
     */
    public String x;
    public String y;

    public String getX() {
        return this.x;
    }

    public String getY() {
        return this.y;
    }
}
