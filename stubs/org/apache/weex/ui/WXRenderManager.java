/*
 * Stand-in for Apache Weex's WXRenderManager: keeps each page's components by ref, so modules can find a component
 * of their page (getWXComponent).
 */
package org.apache.weex.ui;

import org.apache.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {

    private final Map<String, Map<String, WXComponent>> mComponents = new HashMap<>();

    /** Records a component of a page under its ref (done when the component is created). */
    public synchronized void registerComponent(String instanceId, String ref, WXComponent component) {
        Map<String, WXComponent> components = mComponents.get(instanceId);
        if (components == null) {
            components = new HashMap<>();
            mComponents.put(instanceId, components);
        }
        components.put(ref, component);
    }

    public synchronized WXComponent getWXComponent(String instanceId, String ref) {
        Map<String, WXComponent> components = mComponents.get(instanceId);
        return components == null ? null : components.get(ref);
    }

    /** Forgets the components of a destroyed page. */
    public synchronized void removeInstance(String instanceId) {
        mComponents.remove(instanceId);
    }
}
