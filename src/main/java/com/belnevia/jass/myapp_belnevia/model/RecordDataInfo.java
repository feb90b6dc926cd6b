/*
 * Carries one record file's identity, time span, size, digest and transfer settings as plain
 * values, all fixed by the constructor and read back through getters. offset is the exception: the
 * constructor leaves it at 0, and setOffset is the only way to change it afterwards.
 */
package com.belnevia.jass.myapp_belnevia.model;

/**
 * 一个待上传的记录文件
 */
public class RecordDataInfo {
    private int id;
    private int date;
    private int startTime;
    private int endTime;
    private long fileSize;
    private String userId;
    private String type;
    /**
     * The constructor keeps the array it is given and getMd5 returns that same array, so a change
     * to it by any holder shows up here too.
     */
    private byte[] md5;
    private int offset;
    private int blockSize;
    private String datafileName;
    private int isLastFileOfDay;

    public RecordDataInfo(int id, int date, int startTime, int endTime, long fileSize, String userId, String type,
                          byte[] md5, int blockSize, String datafileName, int isLastFileOfDay) {
        this.id = id;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileSize = fileSize;
        this.userId = userId;
        this.type = type;
        this.md5 = md5;
        this.blockSize = blockSize;
        this.datafileName = datafileName;
        this.isLastFileOfDay = isLastFileOfDay;
    }

    public int getId() {
        return id;
    }

    public int getDate() {
        return date;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public byte[] getMd5() {
        return md5;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Stores any int without checking it against fileSize or blockSize.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public String getDatafileName() {
        return datafileName;
    }

    public int getIsLastFileOfDay() {
        return isLastFileOfDay;
    }
}
