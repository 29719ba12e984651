/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package com.wellebex.servicegmu;

import androidx.core.content.FileProvider;

public class GmuApkFileProvider extends FileProvider {
}
