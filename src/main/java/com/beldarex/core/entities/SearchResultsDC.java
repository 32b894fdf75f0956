/*
 * Holds the two site lists returned by a search: general results and local ones.
 */
package com.beldarex.core.entities;

import java.util.List;

public class SearchResultsDC {

    public List<SiteDC> Results;
    public List<SiteDC> ResultsLocal;

}
