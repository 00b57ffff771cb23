// Stand-in for the MSA device-id (OAID) SDK (com.bun.miitmdid, not on Maven Central): gives the
// device's anonymous ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
