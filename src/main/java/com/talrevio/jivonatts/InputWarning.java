package com.talrevio.jivonatts;

/**
 * A warning about the last text input, created by native code in
 * {@link JIvonaStreamer#getWarnings()}.
 */
public class InputWarning
{
}
