/*
 * A member level whose equality and hash rest on id alone, so two levels with the same id but
 * different names are one key in a HashSet or HashMap.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

public class Level implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /** Levels are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Level && ((Level) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
