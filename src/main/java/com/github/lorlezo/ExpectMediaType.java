/*
 * Lists the kinds of expected media; allValues returns a new array of all four constants.
 */
package com.github.lorlezo;

public enum ExpectMediaType {
    IMAGE,
    VIDEO,
    IMAGE_AND_VIDEO,
    UNKNOWN;

    public static ExpectMediaType[] allValues() {
        return new ExpectMediaType[]{
                IMAGE, VIDEO, IMAGE_AND_VIDEO, UNKNOWN
        };
    }
}
