/*
 * Represents an affiliate entry that holds a single section character; isSection always returns
 * true.
 */
package com.renviro.Util;

public class Section implements Affiliate {
    private char section;

    public Section() {

    }

    public char getSection() {
        return section;
    }

    public void setSection(char section) {
        this.section = section;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}
