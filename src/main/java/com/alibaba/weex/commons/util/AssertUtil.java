/*
 * Throws the caller-supplied exception when the given object is null.
 */
package com.alibaba.weex.commons.util;

public class AssertUtil {

	public static <T extends Exception> void throwIfNull(Object obj, T e) throws T {
		if (null == obj)
			throw e;
	}
}
