package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.List;

/**
 * A field of a reservation's form. type 1 single choice (options may have children), 2 multiple
 * choice, 3 text input, 4 file upload; value holds the chosen labels, the text or the file url.
 */
public class ReserveCustomAttr implements Serializable {

    private String name;
    private int type;
    private boolean required;
    private boolean userModifiable;
    private List<Item> options;
    private List<String> value;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Item> getOptions() {
        return options;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public boolean isUserModifiable() {
        return userModifiable;
    }

    public boolean isRequired() {
        return required;
    }

    public static class Item implements Serializable {

        private String label;
        private List<Item> children;

        public String getLabel() {
            return label;
        }

        public List<Item> getChildren() {
            return children;
        }
    }
}
