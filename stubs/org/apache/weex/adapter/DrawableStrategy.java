/*
 * Stand-in for Apache Weex's DrawableStrategy: the size a drawable is wanted at.
 */
package org.apache.weex.adapter;

public class DrawableStrategy {
    public int width;
    public int height;
}
