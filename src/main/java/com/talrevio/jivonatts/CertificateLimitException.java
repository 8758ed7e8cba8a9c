package com.talrevio.jivonatts;

/** The certificate does not allow the requested operation. */
public class CertificateLimitException extends JIvonaException
{
	public CertificateLimitException(String message)
	{
		super(message);
	}
}
