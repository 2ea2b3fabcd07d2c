package com.drarevel.tecnostar.model;

/**
 * Home grid tile: its text and a drawable resource id.
 */
public class HomeModel {

    private String text;
    private int drawable;

    public HomeModel(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public int getDrawable() {
        return drawable;
    }
}
