package com.drarevel.tecnostar.model;

/**
 * Map point; location_nearest only creates and lists it.
 */
public class Location {
}
