package com.valvavo.android.pirates.base;

/**
 * Base of the game's named things: an optional numeric id and a name.
 */
public class NamedObject {
    private int id_;
    private String name_;

    public NamedObject(String name) {
        name_ = name;
    }

    public NamedObject(int id, String name) {
        id_ = id;
        name_ = name;
    }

    public String getName() {
        return name_;
    }

    public int getId() {
        return id_;
    }
}
