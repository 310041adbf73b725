// Stand-in for the MSA OAID SDK (not served by a registry): told of the ids once they are read.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
