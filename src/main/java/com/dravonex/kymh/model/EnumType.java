/*
 * Holds the home-key press kinds, short or long, used by IRecevier.
 */
package com.dravonex.kymh.model;

public class EnumType {
	public enum HOME_KEY_TYPE {
		shortPress, longPress
	}
}
