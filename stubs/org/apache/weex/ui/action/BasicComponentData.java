/*
 * Stand-in for Apache Weex's BasicComponentData: what the engine knows of a component node when it creates the
 * component (here only its ref).
 */
package org.apache.weex.ui.action;

public class BasicComponentData {

    private final String ref;

    public BasicComponentData(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
