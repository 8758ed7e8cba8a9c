package pl.telraria;

/** Profiles' boards as the server holds them. */
public final class Boards {

    /**
     * Holds only constants and is never instantiated.
     */
    private Boards() {
    }

    /**
     * Root "Start" (id 1) holds the folder Zwierzęta (id 11) with kot (101) inside it, and jabłko
     * (103) at the root. The folder reuses kot's image reference, so a test can't tell the two
     * apart by image alone, only by title.
     */
    public static final String ANIMALS = "{\"id\":1,\"title\":\"Start\",\"symbols\":["
            + "{\"id\":11,\"title\":\"Zwierzęta\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\",\"symbols\":["
            + "{\"id\":101,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"}]},"
            + "{\"id\":103,\"title\":\"jabłko\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\"}]}";

    /** The sample packet's two folders as a board, and at the root a "pies" without grammar forms. */
    public static final String FOLDERS = "{\"id\":100,\"title\":\"MAIN\",\"symbols\":["
            + "{\"id\":11,\"title\":\"Zwierzęta\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\",\"symbols\":["
            + "{\"id\":1,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"},"
            + "{\"id\":2,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\"}]},"
            + "{\"id\":12,\"title\":\"Jedzenie\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\",\"symbols\":["
            + "{\"id\":3,\"title\":\"jabłko\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\"},"
            + "{\"id\":4,\"title\":\"chleb\",\"image\":\"mpkg://b5ce4e5f3e249453289c6107c88077403af3659b\"}]},"
            + "{\"id\":5,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\",\"grammar\":1}]}";

    /** kot, pies, and a folder Jedzenie with jabłko. */
    public static final String PETS_AND_FOOD = "{\"id\":100,\"title\":\"MAIN\",\"symbols\":["
            + "{\"id\":101,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"},"
            + "{\"id\":102,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\"},"
            + "{\"id\":103,\"title\":\"Jedzenie\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\",\"symbols\":["
            + "{\"id\":104,\"title\":\"jabłko\",\"image\":\"mpkg://d6a2704a05924dbc726f9192b55f7aced591a678\"}]}]}";

    /** kot, and a folder Zwierzęta with pies, who has a recorded clip. */
    public static final String RECORDED = "{\"id\":1,\"title\":\"MAIN\",\"symbols\":["
            + "{\"id\":2,\"title\":\"kot\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\"},"
            + "{\"id\":3,\"title\":\"Zwierzęta\",\"image\":\"mpkg://bdd8063992449e3d8b5095af6c1d6e4c3205846b\","
            + "\"symbols\":[{\"id\":4,\"title\":\"pies\",\"image\":\"mpkg://22cd087838b98c064c5b93be6075d6cd3af6ff80\",\"audioB64\":\"AAAA\"}]}]}";

    /** The fixed column: tak, nie, as text only. */
    public static final String YES_NO = "{\"id\":200,\"title\":\"FIXED\",\"symbols\":["
            + "{\"id\":201,\"title\":\"tak\",\"onlyText\":true,\"grammar\":1},"
            + "{\"id\":202,\"title\":\"nie\",\"onlyText\":true,\"grammar\":1}]}";
}
