package com.talrevio.jivonatts;

/** One dictionary entry: a pattern and the text that replaces it. */
public class DictEntry
{
	private final String pattern;
	private final String substitution;

	public DictEntry(String pattern, String substitution)
	{
		this.pattern = pattern;
		this.substitution = substitution;
	}

	public String getPattern()
	{
		return pattern;
	}

	public String getSubstitution()
	{
		return substitution;
	}
}
