/*
 * Public-field record of one site. Both fragments serialize it with Gson and pass it as the "site"
 * extra, and SitesFav reads URL and isExternalBrowser from it.
 */
package com.beldarex.core.entities;

import java.util.Date;

public class SiteDC {

    public long idSite;
    public int idGroup;
    public String groupName;
    public int idCountry;
    public String countryName;
    public String longText;
    public String shortText;
    public String URL;
    public Date updateDate;
    public boolean isUserSite;

    public int hasRss;
    public String iconText;
    public String iconColor;
    public boolean isExternalBrowser;
}
