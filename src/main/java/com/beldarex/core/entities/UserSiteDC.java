/*
 * Public fields for a user-entered site: name, url, group, country, app identity and version, and
 * a suggest flag.
 */
package com.beldarex.core.entities;

public class UserSiteDC {

    public String name;
    public String url;
    public int idGroup;
    public int idCountry;
    public String applicationId;
    public String versionName;
    public int versionCode;
    public boolean isSuggest;

}
