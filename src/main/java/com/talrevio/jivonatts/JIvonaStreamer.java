package com.talrevio.jivonatts;

/**
 * Real time streamer for the synthesized speech signal.
 */
public class JIvonaStreamer
{
	/** Pointer to tts streamer instance. */
	@SuppressWarnings("unused")
	private long tts_streamerPtr = 0;
		
	/**
	 * Create a new streamer synthesizing from a list of voices.
	 * <p>
	 * The first voice starts the streamer, all other voices are added to it
	 * afterwards. Obtain the speech data using {@link #synth(int)} or
	 * {@link #synthSamples(int)}.
	 * 
	 * @param voices
	 *            - array of voices the streamer synthesizes from
	 * @param text
	 *            - text to synthesize
	 * @param rate
	 *            - additional scaling factor for the rate of the synthesized
	 *            speech.
	 * @throws IllegalArgumentException
	 *             if the list of voices is empty.
	 * 
	 * @see JIvonaInstance#loadCertificate
	 * @see JIvonaVoice#setStringParam
	 */
	public JIvonaStreamer(JIvonaVoice[] voices, String text, float rate) throws FormatException, InternalException,
			CertificateExpiredException, CertificateLimitException, SystemException, UserAbortedException, RangeException
	{
		// Checked before start(), so an empty array never creates a native streamer; a null array
		// throws NullPointerException here instead.
		if (voices.length == 0)
		{
			throw new IllegalArgumentException("List of voices may not be empty");
		}
		// Start streamer with the first voice
		start(voices[0], text, rate);

		// Starts at 1 because voices[0] was already passed to start(); addVoice is only reached
		// after start() has returned.
		for (int i = 1; i < voices.length; ++i)
		{ // add all other voices
			// If this throws, start() has already run, and the partly built object is then cleaned
			// up only through finalize().
			addVoice(voices[i]);
		}
	}

	/**
	 * Create a simple streamer with a single voice.
	 * <p>
	 * @param voice
	 *            - one voice for the streamer to synthesize from
	 * @param text
	 *            - text to synthesize
	 * @param rate
	 *            - additional scaling factor for the rate of the synthesized
	 *            speech.
	 * 
	 * @see JIvonaVoice#setStringParam
	 */
	public JIvonaStreamer(JIvonaVoice voice, String text, float rate) throws CertificateExpiredException,
			CertificateLimitException, FormatException, InternalException, SystemException, UserAbortedException
	{
		// With a single voice there is no addVoice step, which is why RangeException is not
		// declared here.
		start(voice, text, rate);
	}

	/**
	 * Start the streamer, called by the constructor. Use the
	 * {@link #JIvonaStreamer(JIvonaVoice[], String, float)} or
	 * {@link #JIvonaStreamer(JIvonaVoice, String, float)} constructor instead.
	 */
	private native void start(JIvonaVoice voice, String text, float rate) throws CertificateExpiredException,
			CertificateLimitException, FormatException, InternalException, SystemException, UserAbortedException;
	
	/**
	 * Add a further voice to the streamer.
	 * 
	 * @param voice
	 *            - voice the streamer synthesizes from
	 * 
	 * @see #start
	 */
	private native void addVoice(JIvonaVoice voice) throws RangeException;

	/**
	 * Jump the speech to a given position.
	 * <p>
	 * Afterwards use {@link #synth(int)} or {@link #synthSamples(int)} as
	 * usual to obtain the synthesized speech from the new position.
	 * 
	 * @param pp
	 *            Position to jump to.
	 * @return position jumped to.
	 */
	public native int jump(int pp) throws UserAbortedException;

	/**
	 * Request the next audio chunk from the streamer (from the current position
	 * onward) as a wave.
	 * 
	 * @param n
	 *            - amount of data requested.
	 * @return the next chunk of the wave.
	 */
	public native JIvonaWave synth(int n) throws InternalException, SystemException, UserAbortedException;

	/**
	 * Request the next data chunk from the streamer (from the current position
	 * onward) as raw samples.
	 * 
	 * @param n
	 *            - amount of data requested.
	 * @return 16 bit audio samples.
	 */
	public native short[] synthSamples(int n) throws InternalException, SystemException, UserAbortedException;

	/**
	 * Stop the streamer.
	 * <p>
	 * Explicitly call that method if a streamer is stopped in an orderly fashion.
	 * Otherwise {@link #finalize()} cleans up the object.
	 */
	public native void stop() throws SystemException, InternalException;
	
	/**
	 * Shutdown the streamer if it has not been shutdown explicitly.
	 */
	@Override
	protected void finalize() throws SystemException, InternalException
	{
		// stop() is called only while the native pointer is nonzero; a zero pointer skips it.
		if (tts_streamerPtr != 0)
		{
			stop();
		}			
	}

    /** Get input warnings of last text input. */
    public native InputWarning[] getWarnings();
}
