package pl.telraria;

/** A profile's board as the server holds it: a folder of animals with the cat, and an apple at the top. */
public final class Boards {

    private Boards() {
    }

    public static final String ANIMALS = "{\"id\":1,\"title\":\"Start\",\"symbols\":["
            + "{\"id\":11,\"title\":\"Zwierzęta\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\",\"symbols\":["
            + "{\"id\":101,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"}]},"
            + "{\"id\":103,\"title\":\"jabłko\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\"}]}";
}
