/*
 * Top of a postal lookup response; callers read getResponse().getList() to reach the entries.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class PostalCodeResponse {
    public LocationList response;

    public LocationList getResponse() { return this.response; }
}
