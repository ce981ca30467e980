/*
 * Receives the outcome of one request: either a readable reply or an error message.
 */
package com.bellemex.freecar.uniplugin.network.observer;

/**
 * success gets every reply the server sent back and that could be read, whatever its errorCode;
 * error gets a readable message when there was no such reply.
 */
public interface WyNetCallback<T> {

    void success(T t);

    void error(String message);
}
