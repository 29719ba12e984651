/*
 * Stand-in for Apache Weex's BasicComponentData: what the engine knows of a component node when it creates the
 * component (its ref and its tag).
 */
package org.apache.weex.ui.action;

public class BasicComponentData {

    private final String ref;
    private final String componentType;

    public BasicComponentData(String ref, String componentType) {
        this.ref = ref;
        this.componentType = componentType;
    }

    public String getRef() {
        return ref;
    }

    public String getComponentType() {
        return componentType;
    }
}
