/*
 * Package-private callback receiving current rotation degrees and the pivot coordinates px, py.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.transfer;

interface OnRotateListener {
    void onRotate(float mCurrentDegrees, float px, float py);
}
