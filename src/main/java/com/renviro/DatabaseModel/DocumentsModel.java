/*
 * Describes one document by its name, url, author, in-app flag and two category sets, and sorts
 * documents by name regardless of case.
 */
package com.renviro.DatabaseModel;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DocumentsModel implements Comparable<DocumentsModel> {
    int abstractId;
    String name, url, author;
    Set<String> category;
    Set<String> second_category;

    /**
     * Boxed, so null until set.
     */
    Boolean in_app;

    /**
     * Public flag that starts true; no code in this class reads or changes it.
     */
    public Boolean mShowLess = true;

    public String getName () {
        return name;
    }
    public void setName (String n_name) {
        name = n_name;
    }

    public String getUrl () {
        return url;
    }
    public void setUrl (String n_url) {
        url = n_url;
    }

    public String getAuthor () {
        return author;
    }
    public void setAuthor (String n_author) {
        author = n_author;
    }

    public Boolean getIn_app () {
        return in_app;
    }
    public void setIn_app (Boolean inapp) {
        in_app = inapp;
    }

    public int getAbstractId () {
        return abstractId;
    }
    public void setAbstractId (int n_abstract_id) {
        abstractId = n_abstract_id;
    }

    public Set<String> getCategory () {
        // Created lazily so callers always get a set they can add to; later calls return that same
        // set.
        if( category == null ) {
            category = new HashSet<String>();
        }
        return category;
    }
    public void setCategory (Set<String> n_category) {
        category = n_category;
    }

    public Set<String> getSecond_category () {
        if( second_category == null ) {
            second_category = new HashSet<String>();
        }
        return second_category;
    }
    public void setSecond_category (Set<String> n_2category) {
        second_category = n_2category;
    }


    @Override
    public int compareTo(DocumentsModel other) {
        // Lower-casing with Locale.US keeps the order the same on every device locale, so "apple"
        // sorts before "Banana"; a null name on either side throws NullPointerException.
        String name1 = this.getName().toLowerCase(Locale.US);
        String name2 = other.getName().toLowerCase(Locale.US);
        //ascending order
        return name1.compareTo(name2);
    }
}
