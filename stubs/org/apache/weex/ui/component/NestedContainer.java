/*
 * Stand-in for Apache Weex's NestedContainer: a component that hosts a nested page (type only here).
 */
package org.apache.weex.ui.component;

public interface NestedContainer {
}
