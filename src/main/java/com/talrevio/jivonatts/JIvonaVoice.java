package com.talrevio.jivonatts;

/**
 * IVONA Text To Speech voice.
 *
 */
public class JIvonaVoice
{
    /** Pointer to TTS voice. */
    private long tts_voicePtr = 0;

    /**
     * Constructor. Loads a TTS voice in the given instance.
     *
     * @param context       the tts instance to load the voice in
     * @param voiceName     the voice to be used
     * @param language      the language of the voice
     * @throws  VoiceLoadException  if loading the voice failed
     */
    public JIvonaVoice(JIvonaInstance context, String voiceName, String language)
            throws CertificateExpiredException, CertificateLimitException, VoiceLoadException, SystemException
    {
        // The voice is loaded in the constructor, so a failed load throws and no voice object is
        // returned to the caller.
        load(context, voiceName, language);
    }

    /** Loads a voice */
    private native void load(JIvonaInstance context, String voiceName, String language)
            throws CertificateExpiredException, CertificateLimitException, VoiceLoadException, SystemException;

    /**
     * Unload voice.
     * <p>
     * Explicitly call this method if the voice is unloaded in an orderly fashion.
     * Otherwise {@link #finalize()} cleans up the object.
     */
    public native void unload() throws SystemException;

    /** Unloads the voice if it has not been unloaded explicitly. */
    @Override
    protected void finalize() throws JIvonaException
    {
        // unload() runs only while the native pointer is nonzero; finalize declares
        // JIvonaException, which covers the SystemException unload may throw.
        if (tts_voicePtr != 0)
        {
            unload();
        }
    }

    /**
     * Set a named integer parameter of the voice.
     *
     * @param parameter - name of parameter to set.
     * @param val - new parameter value.
     * @throws RangeException - Parameter out of range
     *
     * @see #getIntParam(String)
     */
    public native void setIntParam(String parameter, int val) throws RangeException;

    /**
     * Get a named string parameter of the voice.
     *
     * @param parameter - name of parameter to query
     * @return parameter value
     * @throws RangeException  <code>parameter</code> does not exist
     */
    public native String getStringParam(String parameter) throws RangeException;

    /**
     * Set the value of a named string parameter of the voice.
     *
     * @param parameter  - field to set
     * @param val  - new value for the field.
     * @throws RangeException  wrong parameter value
     * @throws CertificateLimitException  parameter cannot be set
     *
     * @see #getStringParam(String)
     */
    public native void setStringParam(String parameter, String val) throws RangeException, CertificateLimitException;

    /**
     * Get a named integer parameter of the voice.
     *
     * @param parameter - name of parameter to query.
     * @return parameter value
     *
     * @see #setIntParam(String, int)
     */
    public native int getIntParam(String parameter);

    /**
     * Get name of the loaded voice.
     *
     * @return name of voice
     */
    public native String getName();

    /**
     * Returns the voice's sample rate in Hertz.
     *
     * @return voice's sample rate in Hertz
     */
    public native int getSampleRate();

    /**
     * Loads a PLS lexicon for the voice.
     *
     * @param fileName  the lexicon to load
     * @return the loaded lexicon
     */
    public native JIvonaPlsLexicon plsLoad(String fileName)
            throws CertificateLimitException, FormatException, SystemException, UserAbortedException;

    /**
    * Sets a fetcher for the voice.
    *
    * @param fetcher   The fetcher instance.
    * @see #getFetcher()
    */
    public native void setFetcher( Fetcher fetcher );

    /**
    * Get the set fetcher object.
    *
    * @see #setFetcher(Fetcher)
    */
    public native Fetcher getFetcher();

    /**
     * Loads a dictionary.
     *
     * @param source        The dictionary source.
     * @return              The corresponding ID.
     */
    public native int dictLoad(String source) throws FormatException, SystemException, UserAbortedException;

    /**
     * Inserts an entry into the dictionary.
     *
     * @param pattern       The pattern to replace.
     * @param substitution  The replacement.
     */
    public native void dictInsert(String pattern, String substitution)
             throws FormatException;

    /**
     * Inserts an entry into the dictionary.
     *
     * @param entry     the entry to insert.
     */
    public void dictInsert( DictEntry entry )
                    throws FormatException
   {
       // A null entry throws NullPointerException before any native call is made.
       dictInsert( entry.getPattern(), entry.getSubstitution() );
   }

    /**
     * Clears the dictionary entries.
     */
   public native void dictCleanup();

    /**
     * Returns a list of all currently defined dictionary entries.
     *
     * @return all entries
     */
    public native DictEntry[] getDictEntries();

    /**
     * Saves the dictionary.
     *
     * @param destination   where to write it
     */
    public native void dictSave( String destination )
                    throws SystemException;

    /**
     * Clears the dictionary and sets an array of entries.
     *
     * @param entries   the entries to insert.
     */
    public void setDictEntries( DictEntry[] entries )
                    throws FormatException
    {
        // The old entries are cleared first, so the result holds only the given array; if an
        // insert throws FormatException, the old entries are gone and only those before it remain.
        dictCleanup();
        // A null array throws NullPointerException here, after the dictionary has already been
        // cleared.
        for ( DictEntry entry : entries )
        {
            dictInsert( entry );
        }
    }


}
