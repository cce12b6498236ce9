/*
 * Holds a mutable pair of width and height values.
 */
package com.meldato.util;

public class ZSize {
    public int width;
    public int height;

    public ZSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
