/*
 * Declares an empty class with no fields or methods.
 */
package com.zalbera.browsers;

public class TabsActivity {
}
