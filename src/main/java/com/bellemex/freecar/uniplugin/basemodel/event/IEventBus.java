/*
 * Declares an empty marker interface with no methods.
 */
package com.bellemex.freecar.uniplugin.basemodel.event;

public interface IEventBus {
}
