package com.drarevel.tecnostar.model;

/**
 * Drawer menu entry; img is a drawable resource id.
 */
public class MenuModel {

    public String menuName;
    public boolean isGroup;
    public boolean hasChildren;
    public int img;

    public MenuModel(String menuName, boolean isGroup, boolean hasChildren, int img) {
        this.menuName = menuName;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.img = img;
    }
}
