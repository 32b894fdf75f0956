/*
 * Public-field record of a group: its ids and three description texts.
 */
package com.beldarex.core.entities;

public class GroupDC {

    public int idGroup;
    public int idCountry;
    public String description;
    public String shortText;
    public String longText;

}
