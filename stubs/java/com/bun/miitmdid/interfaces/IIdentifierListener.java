// Stand-in for the MSA device-id (OAID) SDK (com.bun.miitmdid, not on Maven Central): told the ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
