/*
 * Tracks one ASMP request. It starts in STATE_WAITING, holding the outgoing data, command id and
 * sequence; setResponse overwrites those three with the reply's values and moves it to STATE_DONE.
 */
package com.valtarex.protocols.asmp;

/**
 * This class holds the data of an ASMP request and its response.
 */
public class AsmpRequest
{
    public static final int STATE_WAITING = 1;
    public static final int STATE_DONE = 2;

    private int state = STATE_WAITING; // see enum STATE_... constants
    private int sequence = 0;
    private int commandId = 0;
    private byte[] data = null;

    public AsmpRequest(byte[] data, int commandId, int sequence)
    {
        this.data = data;
        this.commandId = commandId;
        this.sequence = sequence;
    }

    public int getState()
    {
        return state;
    }

    public void setResponse(AsmpRequest response)
    {
        this.data = response.getData();
        this.commandId = response.getCommandID();
        this.sequence = response.getSequence();
        // The state only ever moves from waiting to done, and the request's own data, command id
        // and sequence are lost once the reply is stored.
        state = STATE_DONE;
    }

    public byte[] getData()
    {
        return data;
    }

    public int getSequence()
    {
        return sequence;
    }

    public int getCommandID()
    {
        return commandId;
    }
}
