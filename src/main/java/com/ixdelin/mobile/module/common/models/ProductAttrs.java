package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One variant of a product: its attribute values, price, stock and picture.
 */
public class ProductAttrs implements Serializable {

    private ArrayList<String> attrs;
    private ArrayList<String> ids;
    private long price;
    private int stock;
    private String image;

    public ArrayList<String> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<String> attrs) {
        this.attrs = attrs;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public long getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public String getImage() {
        return image;
    }

    /** Adds one attribute value: its text and its id. */
    public void addAttr(String text, String id) {
        if (attrs == null) {
            attrs = new ArrayList<>();
        }
        if (ids == null) {
            ids = new ArrayList<>();
        }
        attrs.add(text);
        ids.add(id);
    }

    /**
     * A variant is looked up either by its value ids (the cart key) or by its value texts (the
     * purchase sheet): ids are compared when both sides have them, the texts otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductAttrs)) {
            return false;
        }
        ProductAttrs other = (ProductAttrs) o;
        if (ids != null && other.ids != null && !ids.isEmpty() && !other.ids.isEmpty()) {
            return ids.equals(other.ids);
        }
        return attrs == null ? other.attrs == null : attrs.equals(other.attrs);
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
