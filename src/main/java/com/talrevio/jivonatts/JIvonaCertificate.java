package com.talrevio.jivonatts;

/**
 * No Java code here assigns the pointer, so any nonzero value comes from native code.
 */
public class JIvonaCertificate 
{
	/** Pointer to tts certificate structure. */
	@SuppressWarnings("unused")
	private long tts_certificatePtr = 0;
	
	// no constructor! only JIvonaCertificate created from native loadCertificate 

	/** Get a value from the certificate. */
	public native String get(String attribute);
}
