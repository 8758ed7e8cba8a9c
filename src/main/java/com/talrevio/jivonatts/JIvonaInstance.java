package com.talrevio.jivonatts;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents the ivona TTS instance. A certificate can be loaded on creation
 * or later using {@link #loadCertificate(byte[])}.
 */
public class JIvonaInstance
{
	/** Pointer to tts instance structure. */
	@SuppressWarnings("unused")
	private long tts_instancePtr = 0;

	/**
	 * Creates tts instance without loading a certificate.
	 * <p>
	 * Certificate can be loaded later using {@link #loadCertificate(byte[])} or
	 * {@link #loadCertificate(String)}.
	 * 
	 * @see #loadCertificate(byte[])
	 * @see #loadCertificate(String)
	 */
	public JIvonaInstance() throws InternalException
	{
		create();
	}

	/**
	 * Creates tts instance by loading certificate from byte array.
	 * 
	 * @see #loadCertificate(byte[])
	 */
	public JIvonaInstance(byte[] certificate) throws InternalException, InvalidCertificateException, CertificateExpiredException, SystemException
	{
		// this() runs create() first, so the native instance exists before the certificate is
		// loaded into it.
		this();
		try
		{
			loadCertificate(certificate);
		}
		catch (RangeException e)
		{
			// This constructor does not declare RangeException, so a range error on the first load
			// is rethrown as InternalException with the original message.
			throw new InternalException("First load returned range error: " + e.getMessage());
		}
	}

	/**
	 * Creates tts instance by loading certificate from file.
	 * 
	 * @see #loadCertificate(String)
	 */
	public JIvonaInstance(String certificateFile) throws IOException, CertificateExpiredException, InternalException,
			InvalidCertificateException, SystemException
	{
		this(readEntireFile(certificateFile));
	}

	/** Creates the native tts instance. */
	private native void create() throws InternalException;

	/**
	 * Loads certificate from byte array.
	 * <p>
	 * Values of the returned certificate can be read with
	 * {@link JIvonaCertificate#get(String)}.
	 */
	public native JIvonaCertificate loadCertificate(byte[] certificate) throws CertificateExpiredException,
			InternalException, InvalidCertificateException, RangeException, SystemException;

	/** Loads certificate from file. */
	public JIvonaCertificate loadCertificate(String certificateFile) throws IOException, CertificateExpiredException,
			InternalException, InvalidCertificateException, RangeException, SystemException
	{
		return loadCertificate(readEntireFile(certificateFile));
	}

	/**
	 * Disposes tts instance and returns its resources to native heap space.
	 */
	public native void destroy() throws SystemException;

	/**
	 * Fetches a named string value from certificate.
	 */
	public native String certificateGet(String entry);

	/**
	 * Returns a short name to identify the vendor/customer for tagging voice
	 * data.
	 * 
	 * @return vendor tag of current certificate
	 */
	public static native String vendorTag();

	/** Destroys the instance if it has not been destroyed explicitly. */
	@Override
	protected void finalize() throws SystemException
	{
		// destroy() runs only while the native pointer is nonzero.
		if (0 != tts_instancePtr)
		{
			destroy();
		}
	}

	/**
	 * Read entire file and return its content as byte array.
	 * 
	 * @param filename
	 *            Path to file to read.
	 * @return byte array from read file.
	 */
	private static byte[] readEntireFile(String filename) throws IOException
	{
		FileInputStream fileIn;
		fileIn = new FileInputStream(filename);
		byte[] buf = new byte[1024];
		int in;
		int size = 0;
		Vector<byte[]> file = new Vector<byte[]>();
		try
		{
			// The loop ends when read returns -1 at end of file.
			while (0 <= (in = fileIn.read(buf)))
			{
				size += in;
				// A short read is trimmed to its length so the final copy counts only real bytes;
				// for example, a 2500-byte file read in full chunks gives 1024, 1024 and 452.
				if (1024 != in)
				{
					byte[] pack = new byte[in];
					for (int i = 0; i < in; i++)
					{
						pack[i] = buf[i];
					}
					buf = pack;
				}
				file.add(buf);
				// A fresh buffer is needed because the previous one is now held in the list.
				buf = new byte[1024];
			}
		}
		finally
		{
			fileIn.close();
		}
		// size is the sum of all chunk lengths, so the copy below fills buf exactly.
		buf = new byte[size];
		int pos = 0;
		for (byte[] pack : file)
		{
			for (int i = 0; i < pack.length; ++i)
			{
				buf[pos++] = pack[i];
			}
		}

		return buf;
	}

}
