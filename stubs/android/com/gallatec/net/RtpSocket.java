/*
 * Stand-in for com.gallatec.net.RtpSocket, a library class that no package registry serves.
 * Written from the app's callers (com.gallatec.android.sip.AudioRecord2 and
 * gov.nist.applet.phone.media.protocol.transport.Receiver: send(RtpPacket), receive(RtpPacket),
 * getDatagramSocket()), not from any library's source.
 */
package com.gallatec.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends and receives RtpPackets over a DatagramSocket: each packet is one datagram, sent to the
 * remote address and port given here, and received from any sender. The socket stays the
 * caller's; its timeout set through getDatagramSocket() applies to receive.
 */
public class RtpSocket {
    private DatagramSocket socket;
    private InetAddress remoteAddress;
    private int remotePort;

    public RtpSocket(DatagramSocket socket, InetAddress remoteAddress, int remotePort) {
        this.socket = socket;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    public DatagramSocket getDatagramSocket() {
        return socket;
    }

    /** Sends the packet's header and payload as one datagram to the remote address. */
    public void send(RtpPacket rtpPacket) throws IOException {
        DatagramPacket datagram = new DatagramPacket(rtpPacket.getPacket(), 0, rtpPacket.getLength(),
                remoteAddress, remotePort);
        socket.send(datagram);
    }

    /**
     * Waits for one datagram and reads it into the packet's buffer; the packet's length becomes
     * the datagram's, so its header fields and payload length are those received. A datagram
     * longer than the buffer is cut at the buffer's end.
     */
    public void receive(RtpPacket rtpPacket) throws IOException {
        byte[] buffer = rtpPacket.getPacket();
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        socket.receive(datagram);
        rtpPacket.setLength(datagram.getLength());
    }
}
