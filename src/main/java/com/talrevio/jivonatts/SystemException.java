package com.talrevio.jivonatts;

/** An operating system error, such as a failed allocation or file access. */
public class SystemException extends JIvonaException
{
	public SystemException(String message)
	{
		super(message);
	}
}
