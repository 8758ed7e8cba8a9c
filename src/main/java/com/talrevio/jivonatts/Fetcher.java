package com.talrevio.jivonatts;

/**
 * Fetcher set on a voice with {@link JIvonaVoice#setFetcher(Fetcher)}; native code holds it.
 */
public interface Fetcher
{
}
