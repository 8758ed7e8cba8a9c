package com.talrevio.jivonatts;

/** The input (text, lexicon or dictionary) is malformed. */
public class FormatException extends JIvonaException
{
	public FormatException(String message)
	{
		super(message);
	}
}
