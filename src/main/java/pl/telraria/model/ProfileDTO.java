/*
 * Immutable account profile with id, title, client name and a demo flag, all set in its single
 * constructor.
 */
package pl.telraria.model;

public class ProfileDTO {

    /**
     * Package-private and not final, so classes in this package can read and change id directly.
     */
    long id;

    private String title;

    private String clientName;

    private boolean demo;

    public ProfileDTO(long id, String title, String clientName, boolean demo) {
        this.id = id;
        this.title = title;
        this.clientName = clientName;
        this.demo = demo;
    }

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
