package pl.telraria.manager;

/**
 * Grammar manager for Polish
 */
public class GrammarManagerPL extends GrammarManager{

}
