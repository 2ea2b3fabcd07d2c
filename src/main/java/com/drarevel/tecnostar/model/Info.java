package com.drarevel.tecnostar.model;

/**
 * Customer-service contact printed on receipts. Home fills Phone from the server.
 */
public class Info {

    public static String Phone = "";
    public static String Website = "";
}
