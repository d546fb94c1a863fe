/*
 * Base callback for address lookups. Subclasses must implement onAddressListReady; the other hooks
 * do nothing unless overridden.
 */
package com.talrovel.accuroam.activities;

import android.location.Address;

import java.util.List;

public abstract class AddressCallback {

    public void onStart() {
    }


    public abstract void onAddressListReady(List list);


    public void onAddressesFound(Address[] addresses) {
    }


    public void onListReady(List addrList) {
    }
}
