package com.talrevio.jivonatts;

/** A single PLS lexicon object loaded in a given voice */
public class JIvonaPlsLexicon
{
	@SuppressWarnings("unused")
	private int plsId;
    private JIvonaVoice voice;

	/**
	 * Constructor. Should not be called; objects of this class are returned
	 * from native code.
	 * 
	 * @see JIvonaVoice#plsLoad(String)
	 */
	JIvonaPlsLexicon(JIvonaVoice voice, int plsId)
	{
	    // Holding the voice keeps it reachable, so its finalizer cannot unload it while this
	    // lexicon is still referenced.
	    this.voice = voice;
		this.plsId = plsId;
	}

	/** Unload this lexicon. */
	public native void unload();

    /**
     * Returns the voice this lexicon is loaded in.
     *
     * @return voice of this lexicon
     */
    public JIvonaVoice getVoice()
    {
        return voice;
    }
}
