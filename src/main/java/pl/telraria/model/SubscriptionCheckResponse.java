/*
 * Carries one date string exposed only through getDate; nothing here assigns it.
 */
package pl.telraria.model;

public class SubscriptionCheckResponse {
    private String date;

    public String getDate() {
        return date;
    }
}
