package com.valtarex.protocols.asmp;

/**
 * This class contains the various ASMP hints.
 */
public class AsmpHint
{
    public static final int BCAST_CONNECTION_TERMINATED = 1;
    public static final int BCAST_CONNECTION_LOST = 2;
}
