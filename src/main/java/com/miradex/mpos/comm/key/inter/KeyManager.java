/*
 * Contract for terminal key handling: turn hex ciphertexts into plain master and PIN keys, write
 * plain keys to the device, and keep the PIN key locally.
 */
package com.miradex.mpos.comm.key.inter;

public interface KeyManager {

	public final static int KEY_TYPE_TMK = 1;
	public final static int KEY_TYPE_TPK = 2;

	public boolean writeMasterKey(byte[] plainMasterKey) throws Exception;

	public boolean writePinKey(byte[] plainPinKey, byte[] plainMasterKey) throws Exception;

	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception;

	public byte[] getPlainPinKey(String cipherPinKey) throws Exception;

	public void storePinKey(byte[] plainPinKey) throws Exception;
}
