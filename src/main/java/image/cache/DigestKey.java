/*
 * Pairs a MessageDigest with the PoolState that the object pool reads through getState to track
 * this instance.
 */
package image.cache;

import java.security.MessageDigest;

import pool.PoolState;
import pool.PooledObject;

public final class DigestKey implements PooledObject
{

    public final PoolState buffer = new PoolState();

    public final MessageDigest digest;

    public DigestKey(MessageDigest messagedigest)
    {
        this.digest = messagedigest;
    }

    @Override
    public final PoolState getState()
    {
        return buffer;
    }
}
