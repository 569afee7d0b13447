/*
 * Stand-in for the MSA OAID SDK's IIdentifierListener (a vendor AAR that no registry serves): the
 * callback that receives the device ids.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
