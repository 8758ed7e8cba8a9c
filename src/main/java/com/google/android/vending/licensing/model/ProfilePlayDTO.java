/*
 * Read-only profile data holding an id, client name, title and demo flag.
 */
package com.google.android.vending.licensing.model;

public class ProfilePlayDTO {


    /**
     * Unlike the private fields, id has package access, so classes in this package can assign it
     * directly.
     */
    long id;
    private String clientName;
    private String title;
    private boolean demo;

    public long getId() {
        return id;
    }

    public String getClientName() {
        return clientName;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDemo() {
        return demo;
    }
}
