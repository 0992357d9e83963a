/*
 * Callback a fragment implements to receive a typed status and raw byte data.
 */
package com.altenor.lamp.interfaces;

public interface ToFragmentListener {

    void onTypeClick(String type, int status);

    void transportByte(byte[] value, int size);
}
