/*
 * Plain holder for a page's icon, title, url and id.
 */
package com.zalbera.browsers;

import android.graphics.Bitmap;

public class BasePageData {
public Bitmap icon;
public String title;
public String url;
public String uuId;
}
