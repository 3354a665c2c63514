/*
 * Lets list entries report whether they are section headers.
 */
package com.renviro.Util;

public interface Type {
	
	public boolean isTypeSection();
}
