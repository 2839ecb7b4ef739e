/*
 * Holds one numbered block of file content, pairing a block number with its bytes.
 */
package com.valtarex.protocols.asmp;

/**
 * This class contains file data.
 */
public class AsmpFileData
{
    private byte[] data = null;
    private int blockNumber = 0;

    public AsmpFileData(int blockNumber)
    {
        this.blockNumber = blockNumber;
    }

    public AsmpFileData(int blockNumber, byte[] data)
    {
        this.blockNumber = blockNumber;
        this.data = data;
    }

    public byte[] getData()
    {
        // A missing array reads as an empty one, so callers never get null; a stored array is
        // returned as is, not copied, so changes to it show through.
        return (data == null) ? new byte[]{} : data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public int getBlockNumber()
    {
        return blockNumber;
    }

    public void setBlockNumber(int blockNumber)
    {
        this.blockNumber = blockNumber;
    }

}
