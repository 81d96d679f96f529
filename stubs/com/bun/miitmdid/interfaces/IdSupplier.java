// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the id answer the app reads the OAID from.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
