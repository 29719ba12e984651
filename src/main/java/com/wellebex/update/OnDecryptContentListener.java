/*
 * Callback reporting either decrypted content or that content was not encrypted.
 */
package com.wellebex.update;

/**
 * 一个回调监听
 */

public interface OnDecryptContentListener {
	void onDecryptContent(String decryptContent);

	void onNotEncrypt();
}
