package com.talrevio.jivonatts;

/** Internal error of the engine. */
public class InternalException extends JIvonaException
{
	public InternalException(String message)
	{
		super(message);
	}
}
