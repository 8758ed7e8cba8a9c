package com.talrevio.jivonatts;

/** A parameter or value is out of range. */
public class RangeException extends JIvonaException
{
	public RangeException(String message)
	{
		super(message);
	}
}
