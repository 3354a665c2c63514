package com.renviro.Util;

/**
 * Single-method contract for items that report whether they are a section.
 */
public interface Affiliate {
	public boolean isSection();
}
