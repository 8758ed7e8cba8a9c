package com.talrevio.jivonatts;

/** The operation was aborted by the user. */
public class UserAbortedException extends JIvonaException
{
	public UserAbortedException(String message)
	{
		super(message);
	}
}
