/*
 * Callback that hands over a registration response together with an exception, so one method
 * handles both outcomes.
 */
package com.google.android.vending.licensing.model;

import com.google.android.vending.licensing.antares.lvllibmwk2.ApiException;

public interface BackendResponseCallback {

    public void processResponse (PlayClientRegisterResponse response, ApiException exception);
}
