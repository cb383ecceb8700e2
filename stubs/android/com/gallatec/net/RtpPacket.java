/*
 * Stand-in for com.gallatec.net.RtpPacket, a library class that no package registry serves.
 * Written from the app's callers (com.gallatec.android.sip.AudioRecord2 and
 * gov.nist.applet.phone.media.protocol.transport.Receiver: constructor (byte[], int),
 * get/setPayloadLength, setPayloadType, setSequenceNumber, setTimestamp, setSscr), not from any
 * library's source.
 */
package com.gallatec.net;

/**
 * An RTP packet (RFC 3550) held in a caller's byte buffer: the 12-byte fixed header (version 2,
 * payload type, sequence number, timestamp, SSRC) is written at the start of the buffer and the
 * payload follows it, so a caller fills the payload in place from byte 12 on. The packet's length
 * is header plus payload; RtpSocket sends that many bytes and sets it from each datagram received.
 */
public class RtpPacket {
    static final int FIXED_HEADER_LENGTH = 12;

    private byte[] packet;
    private int packetLength;

    /**
     * @param buffer the bytes of the packet, header first
     * @param length how many bytes of buffer the packet holds now; below 12 starts an empty
     *               packet (version 2 header, no payload)
     */
    public RtpPacket(byte[] buffer, int length) {
        this.packet = buffer;
        if (length < FIXED_HEADER_LENGTH) {
            for (int i = 0; i < FIXED_HEADER_LENGTH && i < buffer.length; i++) {
                buffer[i] = 0;
            }
            buffer[0] = (byte) 0x80;          // version 2, no padding, no extension, no CSRC
            this.packetLength = FIXED_HEADER_LENGTH;
        } else {
            this.packetLength = length;
        }
    }

    byte[] getPacket() {
        return packet;
    }

    int getLength() {
        return packetLength;
    }

    void setLength(int length) {
        this.packetLength = length;
    }

    /** Header length: the fixed header, the CSRC list and a header extension when flagged. */
    private int getHeaderLength() {
        if (packetLength < FIXED_HEADER_LENGTH) {
            return packetLength;
        }
        int length = FIXED_HEADER_LENGTH + 4 * (packet[0] & 0x0F);
        if ((packet[0] & 0x10) != 0 && packetLength >= length + 4) {
            length += 4 + 4 * (((packet[length + 2] & 0xFF) << 8) | (packet[length + 3] & 0xFF));
        }
        return Math.min(length, packetLength);
    }

    /** Payload bytes after the header; 0 for an empty packet. */
    public int getPayloadLength() {
        return packetLength - getHeaderLength();
    }

    /** Sets the payload size, which is the number of bytes after the header that are sent. */
    public void setPayloadLength(int length) {
        packetLength = getHeaderLength() + length;
    }

    /** The 7-bit payload type (0 PCMU, 8 PCMA, ...); the marker bit is kept. */
    public void setPayloadType(int payloadType) {
        packet[1] = (byte) ((packet[1] & 0x80) | (payloadType & 0x7F));
    }

    /** The 16-bit sequence number, big-endian in bytes 2 and 3. */
    public void setSequenceNumber(int sequenceNumber) {
        setBytes(sequenceNumber & 0xFFFFL, 2, 2);
    }

    /** The 32-bit timestamp, big-endian in bytes 4 to 7. */
    public void setTimestamp(long timestamp) {
        setBytes(timestamp & 0xFFFFFFFFL, 4, 4);
    }

    /** The 32-bit synchronization source (SSRC), big-endian in bytes 8 to 11. */
    public void setSscr(long ssrc) {
        setBytes(ssrc & 0xFFFFFFFFL, 8, 4);
    }

    private void setBytes(long value, int offset, int count) {
        for (int i = count - 1; i >= 0; i--) {
            packet[offset + i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
    }
}
