/*
 * Receives the result of consuming a purchase: success, or an error message.
 */
package com.calveno.zombiehero;

public interface ConsumptionCallback {
    void onSucceed();
    void onError(String errorMsg);
}
