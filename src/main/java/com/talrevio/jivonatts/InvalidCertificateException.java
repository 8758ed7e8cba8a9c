package com.talrevio.jivonatts;

/** The certificate cannot be read or is not valid. */
public class InvalidCertificateException extends JIvonaException
{
	public InvalidCertificateException(String message)
	{
		super(message);
	}
}
