package com.beldarex.core.activities;

/**
 * The browser screen used when mmedia_id is set; it behaves as SimpleBrowser.
 */
public class SimpleBrowserMMedia extends SimpleBrowser {
}
