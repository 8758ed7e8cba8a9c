/*
 * Gives callers access to a GrammarManager.
 */
package pl.telraria.manager;

public interface ManagerProvider {

    GrammarManager getGrammarManager();
}
