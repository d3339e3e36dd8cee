/*
 * Plain holder for one store category: its id, name and image reference.
 */
package com.cyvanix.house.beans.home;

/**
 * A store category of /store/classify/lists.
 */
public class HomeType {

    private String id;
    /**
     * Spelled class_naem, with matching getter and setter names.
     */
    private String class_naem;
    /**
     * Kept as a string; nothing here loads it.
     */
    private String class_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClass_naem() {
        return class_naem;
    }

    public void setClass_naem(String class_naem) {
        this.class_naem = class_naem;
    }

    public String getClass_image() {
        return class_image;
    }

    public void setClass_image(String class_image) {
        this.class_image = class_image;
    }
}
