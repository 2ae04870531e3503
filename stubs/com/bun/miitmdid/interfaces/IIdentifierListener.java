package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device id service (OAID), which no registry serves: the listener it answers.
 */
public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
