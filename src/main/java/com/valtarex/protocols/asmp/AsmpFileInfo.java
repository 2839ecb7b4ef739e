/*
 * Describes a file by name, type and size. The type is one of the two FILE_TYPE constants; when
 * only a name is given, it defaults to temporary with size 0.
 */
package com.valtarex.protocols.asmp;

/**
 * This class contains file info.
 */
public class AsmpFileInfo
{
    public static final int FILE_TYPE_PERMANENT = 1;
    public static final int FILE_TYPE_TEMPORARY = 2;

    private String filename = "";
    private int fileType = FILE_TYPE_TEMPORARY;
    /**
     * A long, so sizes above Integer.MAX_VALUE fit.
     */
    private long fileSize = 0;

    public AsmpFileInfo(String filename)
    {
        // The name can only be set here, since the class has no setter for it.
        this.filename = filename;
    }

    public AsmpFileInfo(String filename, int fileType, long fileSize)
    {
        this.filename = filename;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    public String getFilename()
    {
        return filename;
    }

    public int getFileType()
    {
        return fileType;
    }

    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

}
