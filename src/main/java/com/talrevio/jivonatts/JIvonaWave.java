package com.talrevio.jivonatts;

/**
 * A chunk of synthesized speech, created by native code in {@link JIvonaStreamer#synth(int)}.
 */
public class JIvonaWave
{
	/** 16 bit audio samples. */
	private short[] samples;

	/** Returns the samples themselves, not a copy. */
	public short[] getSamples()
	{
		return samples;
	}
}
