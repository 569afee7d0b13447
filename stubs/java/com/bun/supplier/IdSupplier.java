/*
 * Stand-in for the MSA OAID SDK's IdSupplier (a vendor AAR that no registry serves): the device
 * ids handed to IIdentifierListener.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();
}
