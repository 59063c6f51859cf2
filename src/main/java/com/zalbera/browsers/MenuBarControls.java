/*
 * Groups the URL field, tab and menu buttons and tab counter of one menu bar, so they can be
 * passed on together as a single object.
 */
package com.zalbera.browsers;

import android.widget.ImageButton;
import android.widget.TextView;

public class MenuBarControls {
	TextView urlsearch;
	ImageButton menuButton, tabsButton;
	TextView tabsCounter;

	public MenuBarControls(TextView urlsearch, ImageButton tabsButton, ImageButton menuButton, TextView tabsCounter) {
		this.urlsearch = urlsearch;
		this.tabsButton = tabsButton;
		this.menuButton = menuButton;
		this.tabsCounter = tabsCounter;
	}

}
