package com.talrevio.jivonatts;

/**
 * Base of the errors the TTS engine reports. Native code throws the subclasses with a message.
 */
public class JIvonaException extends Exception
{
	public JIvonaException(String message)
	{
		super(message);
	}
}
