/*
 * Declares reset, taking any object, and remove for implementing classes.
 */
package com.zalbera.browsers;

public interface Resetable {
	void reset(Object arr);
	void remove();

}
