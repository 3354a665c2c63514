/*
 * Holds a section label string and always reports itself as a section header.
 */
package com.renviro.Util;

public class TypeSection implements Type {

	private String section;
	
	public String getTypeSection() {
		return section;
	}

	public void setTypeSection(String section) {
		this.section = section;
	}
	
	@Override
	  public boolean isTypeSection() {
	        return true;
	    }
	
}
