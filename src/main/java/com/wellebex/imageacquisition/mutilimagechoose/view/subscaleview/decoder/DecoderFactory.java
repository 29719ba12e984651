/*
 * A factory whose make returns a decoder of type T. Callers must handle the
 * reflective-construction exceptions it declares.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.decoder;

import java.lang.reflect.InvocationTargetException;

/**
 * Factory for instantiating decoder instances.
 */
public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
