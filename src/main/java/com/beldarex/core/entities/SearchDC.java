/*
 * Public fields for a search request: query text, country, a split-by-origin flag and app identity
 * and version.
 */
package com.beldarex.core.entities;

public class SearchDC {

    public String SearchString;
    public int idCountry;
    public boolean SplitResultsByCountryOrigin;
    public String applicationId;
    public String versionName;
    public int versionCode;

    }
