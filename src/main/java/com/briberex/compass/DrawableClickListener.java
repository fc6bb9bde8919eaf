/*
 * Callback that reports which of a view's four sides was clicked.
 */
package com.briberex.compass;

public interface DrawableClickListener {
    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    public void onClick(DrawablePosition target);
}
