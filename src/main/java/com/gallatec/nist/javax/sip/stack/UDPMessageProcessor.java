/*
 * Receives SIP datagrams on one UDP socket and passes them to UDPMessageChannel objects. The
 * constructor binds the socket. start optionally asks a STUN server, through reflection, for the
 * public address and port, then launches a daemon thread running run. With a thread pool, run
 * creates threadPoolSize channels up front and feeds them packets through messageQueue, waking one
 * waiter per packet; with a threadPoolSize of -1, each packet gets a new channel. messageQueue is
 * also the monitor that stop and the socket-error path use to wake every waiting thread.
 */
package com.gallatec.nist.javax.sip.stack;

import com.gallatec.android.sip.AppFocused;
import com.gallatec.nist.core.HostPort;
import com.gallatec.nist.core.InternalErrorHandler;
import com.gallatec.nist.core.LogWriter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;

public class UDPMessageProcessor extends MessageProcessor {

	/**
	 * Shared by the receive loop and stop; closing it in stop makes the blocked receive throw a
	 * SocketException, which ends run.
	 */
	protected DatagramSocket sock;

	/**
	 * Packets waiting for a pooled channel; its monitor also guards the shutdown signal in stop
	 * and the size check in inUse.
	 */
	protected LinkedList messageQueue;

	protected LinkedList messageChannels;

	// The thread object that handles the queue.
	protected Thread thread;

	protected SIPMessageStack sipStack;

	protected int threadPoolSize;

	protected boolean isRunning;

	/**
	 * Requested as the socket's receive buffer size and reported as the maximum message size.
	 */
	protected static final int MAX_DATAGRAM_SIZE = 8192;

	private int port;

	/**
	 * Starts equal to the bound port and is replaced by the STUN-mapped port only when the lookup
	 * in start succeeds; getPort reports this value.
	 */
	private int mappedPort;

	protected UDPMessageProcessor(SIPMessageStack sipStack,
			int port) throws IOException {
		this.sipStack = sipStack;
		// Create a new queue for queueing up unserviced requests to this
		// processor.
		messageQueue = new LinkedList();

		this.port = port;
		this.mappedPort = port;
		try {
			// A SocketException from binding is rethrown as an IOException carrying only its
			// message.
			this.sock = sipStack.getNetworkLayer().createDatagramSocket( port, sipStack.stackInetAddress);
			sock.setReceiveBufferSize( MAX_DATAGRAM_SIZE);
		} catch (SocketException e) {
			throw new IOException(e.getMessage());
		}
	}

	public Thread getThread() {
		return thread;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public int getDefaultTargetPort() {
		return 5060;
	}

	@Override
	public int getMaximumMessageSize() {
		return UDPMessageProcessor.MAX_DATAGRAM_SIZE;
	}

	@Override
	public String getTransport() {
		return "udp";
	}

	@Override
	public int getPort() {
		return mappedPort;
	}

	@SuppressWarnings("unchecked")
	public void start() throws IOException {
		// Any failure here, including the library being absent, is logged and swallowed, so the
		// processor still starts with its local address and port.
		if (sipStack.stunServerAddress != null) {
			try {
				// This implementation uses the stun4j library, loaded by
				// reflection.
				String stunServer = sipStack.stunServerAddress;

				Class<?> stunAddress = Class.forName("net.java.stun4j.StunAddress");
				Object[] stunAddressArgs = { sipStack.stunServerAddress, sipStack.stunServerPort };
				Constructor<?> stunAddressConstructor = stunAddress.getConstructor(new Class[] {String.class, int.class});
				Object stunStunAddressObj = stunAddressConstructor.newInstance(stunAddressArgs);

				Class<?> addrDetector = Class.forName("net.java.stun4j.client.SimpleAddressDetector");
				Object[] addrDetectorArgs = { stunStunAddressObj };

				Constructor<?> addrDetectorConstrct = addrDetector.getConstructor(new Class[]{stunAddress});
				Object addrDetectorObj = addrDetectorConstrct.newInstance(addrDetectorArgs);

				Method start = addrDetector.getMethod("start", null);
				start.invoke(addrDetectorObj, null);

				Method getMappingFor = addrDetector.getMethod("getMappingFor", new Class[] { DatagramSocket.class} );
				Object mappedAddressObj = getMappingFor.invoke(addrDetectorObj, new Object[] { sock });

				Method getHostName = stunAddress.getMethod("getHostName", null);
				String mappedAddress = (String)getHostName.invoke(mappedAddressObj, null);

				Method getPort = stunAddress.getMethod("getPort", null);
				Object mappedPortObj = getPort.invoke(mappedAddressObj, null);
				// The detector returns the port as a Character, which is widened here to an int.
				mappedPort = ((Character)mappedPortObj).charValue();
				// Make the mapped address the stack level hostAddress
				sipStack.setHostAddress(mappedAddress);
			} catch (Throwable e) {
				if (LogWriter.needsLogging) {
					sipStack.getLogWriter().logMessage(
							"Stun initializationFailed");
					sipStack.getLogWriter().logException(e);
				}
				if (AppFocused.inDebug) {
					System.out.println("Stun stack initialization failed!");
				}
			}
		}
		this.isRunning = true;
		thread = new Thread(this);
		thread.setDaemon(true);
	 	thread.setName("UDPMessageProcessorThread");
		thread.start();
	}

	public void run() {
		// create the message channels
		messageChannels = new LinkedList();
		// A threadPoolSize of -1 means no pool: no channels are created here, and each packet is
		// handled by a fresh channel below.
		if (sipStack.threadPoolSize != -1) {
			for (int i = 0; i < sipStack.threadPoolSize; i++) {
				UDPMessageChannel channel = new UDPMessageChannel(sipStack,
						this);
				messageChannels.add(channel);
			}

		}

		while (isRunning) {

			try {
				// Read the next datagram.
				int packetSize = sock.getReceiveBufferSize();
				// A new array for each packet keeps a queued packet from sharing its buffer with
				// the next receive. Its size comes from the socket's actual buffer, which the OS
				// may set differently from the requested 8192 bytes.
				byte[] message = new byte[packetSize];

				DatagramPacket packet = new DatagramPacket(message,
						message.length);

				sock.receive(packet);

				if (sipStack.threadPoolSize != -1) {
					synchronized (messageQueue) {
						messageQueue.addLast(packet);
						// notify wakes one waiting channel for each packet added.
						messageQueue.notify();
					}
				} else {
					// Without a thread pool, each packet gets its own channel.
					UDPMessageChannel channel = new UDPMessageChannel(
							sipStack, this, packet);
				}
			} catch (SocketException e) {
				// Reached when stop closes the socket; notifyAll releases every thread blocked
				// waiting on the queue.
				if (LogWriter.needsLogging)
					getSIPStack().logWriter.logMessage("UDPMessageProcessor: "
							+ "Stopping");
				isRunning = false;
				synchronized (messageQueue) {
					messageQueue.notifyAll();
				}

			} catch (IOException e) {
				isRunning = false;
				e.printStackTrace();
				if (LogWriter.needsLogging)
					getSIPStack().logWriter
							.logMessage("UDPMessageProcessor: "
									+ "Got an IO Exception");
			} catch (Exception e) {
				if (LogWriter.needsLogging)
					getSIPStack().logWriter
							.logMessage("UDPMessageProcessor: "
									+ "Unexpected Exception - quitting");
				InternalErrorHandler.handleException(e);

				return;
			}
		}
	}

	public void stop() {
		synchronized (messageQueue) {
			// The flag is cleared and waiters are woken under the queue lock; closing the socket
			// then unblocks receive in run.
			isRunning = false;
			messageQueue.notifyAll();
			// Take this message processor out of service right away.
			listeningPoint = null;
			sock.close();

		}
	}

	public SIPMessageStack getSIPStack() {
		return sipStack;
	}

	public MessageChannel createMessageChannel(HostPort targetHostPort)
			throws UnknownHostException {
		return new UDPMessageChannel(targetHostPort.getInetAddress(),
				targetHostPort.getPort(), sipStack, this);
	}

	public MessageChannel createMessageChannel(InetAddress host, int port)
			throws IOException {
		return new UDPMessageChannel(host, port, this.sipStack, this);
	}

	public boolean inUse() {
		synchronized (messageQueue) {
			// True while received packets are queued and not yet taken by a channel.
			return messageQueue.size() != 0;
		}
	}

}
