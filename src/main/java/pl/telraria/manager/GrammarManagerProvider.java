/*
 * Holds the PL, UA and RU grammar managers; getGrammarManager always returns grammarManagerPL.
 */
package pl.telraria.manager;

public class GrammarManagerProvider implements ManagerProvider {

    protected GrammarManagerPL grammarManagerPL;

    protected GrammarManagerUA grammarManagerUA;

    protected GrammarManagerRU grammarManagerRU;

    @Override
    public GrammarManager getGrammarManager() {
        return grammarManagerPL;
    }
}
