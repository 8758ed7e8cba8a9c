package com.talrevio.jivonatts;

/** The certificate has expired. */
public class CertificateExpiredException extends JIvonaException
{
	public CertificateExpiredException(String message)
	{
		super(message);
	}
}
