package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the device id service (OAID), which no registry serves: what it answers with.
 */
public interface IdSupplier {
    /**
     * Only getOAID here; MSA's IdSupplier also offers isSupported, getVAID and getAAID.
     */
    String getOAID();
}
