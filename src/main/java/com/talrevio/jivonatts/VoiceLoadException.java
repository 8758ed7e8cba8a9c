package com.talrevio.jivonatts;

/** The voice could not be loaded. */
public class VoiceLoadException extends JIvonaException
{
	public VoiceLoadException(String message)
	{
		super(message);
	}
}
