/*
 * Subclasses the AndroidX FileProvider without changes, giving a distinct provider class.
 */
package com.wellebex.imageacquisition.dao;

import androidx.core.content.FileProvider;

public class ImageFileProvider extends FileProvider {


}
