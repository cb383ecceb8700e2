/*
 * Mutable holder that is filled field by field through setters. Readers get the bytes with getData
 * and the size of the whole resource with getTotalSize.
 */
package com.fendevan.storeapp.general.http;

/**
 * Binary reply body of HttpUtils (anything that is not text, xml or json, e.g. images): the bytes,
 * the raw Content-Disposition value as file name, and the byte range they cover.
 */
public class Asset {
    private byte[] data;
    private String fileName;
    private long startByte;
    private long endByte;
    /**
     * Size of the whole resource, which can be larger than data.length when the bytes cover only
     * part of it.
     */
    private long totalSize;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStartByte(long startByte) {
        this.startByte = startByte;
    }

    public void setEndByte(long endByte) {
        this.endByte = endByte;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
