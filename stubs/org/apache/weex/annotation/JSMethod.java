/*
 * Stand-in for Apache Weex's @JSMethod: marks a module/component method callable from JS; uiThread tells whether the
 * engine invokes it on the UI thread.
 */
package org.apache.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
