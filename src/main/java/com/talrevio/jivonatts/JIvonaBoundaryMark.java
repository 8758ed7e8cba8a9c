package com.talrevio.jivonatts;

/**
 * Contains information about a mark encountered during synthesis.
 */
public class JIvonaBoundaryMark
{
	/** Type of mark encountered */
	public enum Type
	{
	    PHONEME,
	    WORD,
	    SENTENCE,
	    SSML_MARK,
	    VISEME,
	    UNKN
	}
	
	private final Type type;
	private final String name;
	private final int startTextOffset;
	private final int endTextOffset;
	private final long sampleOffset;
	
	/**
	 * Package-private, so marks are created only within this package, with the type passed as an
	 * int.
	 */
	JIvonaBoundaryMark(int type, String name, 
			int startTextOffset, int endTextOffset, long sampleOffset)
	{
	    // type is used as an ordinal of Type, so reordering the enum changes the mapping, and a
	    // value outside 0..5 throws ArrayIndexOutOfBoundsException.
	    this.type = Type.values()[type];
	    this.name = name;
		this.startTextOffset = startTextOffset;
		this.endTextOffset = endTextOffset;
		this.sampleOffset = sampleOffset;
	}

	/** Returns mark type. */
    public Type getType()
    {
        return type;
    }

    /** Returns mark name. */
    public String getName()
    {
        return name;
    }

    /** Returns start text offset. */
	public int getStartTextOffset()
	{
		return startTextOffset;
	}

    /** Returns end text offset. */
    public int getEndTextOffset()
    {
        return endTextOffset;
    }

    /** Returns sample offset. */
	public long getSampleOffset()
	{
		return sampleOffset;
	}
}
