/*
 * Stands in for gov.nist.applet.phone.ua.MessengerManager of NIST's SIP applet phone (not served
 * by any registry): the instant-messaging user agent. The SIP work is done by the served JAIN-SIP
 * stack (javax.sip:jain-sip-ri); this class only builds REGISTER and MESSAGE requests, answers
 * incoming MESSAGEs and tells its observers what happened:
 *   REGISTER 200      -> RegisterStatus "Login as <user>. Registered.DateTime=<Date header of the 200>"
 *   MESSAGE 2xx       -> SipMsgStatus "ACCEPTED!"        404 -> "SIPUSERNOTFOUND!"
 *   MESSAGE 403       -> SipMsgStatus "FORBIDDEN!"       408 / no answer -> "TIMEOUT!"
 *   other final codes -> SipMsgStatus "FAILED! <code> <reason>"
 *   incoming MESSAGE  -> 200 OK, body to AppFocused.getIncomingMessageHandler()
 * The stack's implementation classes are made directly (not through javax.sip.SipFactory), so they
 * come from the same class loader as this class.
 */
package gov.nist.applet.phone.ua;

import com.gallatec.android.sip.AppFocused;
import com.gallatec.android.sip.incomingMessageInterface;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.DateHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Runs one SIP user agent on its own stack. The constructor finds the local address towards the
 * proxy, opens a listening point on a free port, starts the stack with this object as listener and
 * picks one Call-ID for all REGISTERs. register, unregister and sendInstantMessage build requests
 * through newRequest and send them as client transactions. Final answers and timeouts come back
 * through processResponse and processTimeout, which retry a first 401 or 407 once with
 * credentials, or turn the outcome into a RegisterStatus or SipMsgStatus for the observers.
 * unregister waits on a latch that the answer to its Expires 0 request counts down.
 */
public class MessengerManager extends Observable implements SipListener {
	private static final AtomicInteger STACK_COUNT = new AtomicInteger();
	private static final int EXPIRES = 3600;

	private final Configuration configuration;
	private final SipStack sipStack;
	private final SipProvider sipProvider;
	private final AddressFactory addressFactory = new AddressFactoryImpl();
	private final HeaderFactory headerFactory = new HeaderFactoryImpl();
	private final MessageFactory messageFactory = new MessageFactoryImpl();
	private final AuthenticationHelper authenticationHelper;
	private final String localIp;
	private final int localPort;
	private final String registerCallId;
	private final String registerFromTag = newTag();
	/**
	 * Raised before each REGISTER under the lock of sendRegister; after a challenge it is set to
	 * the CSeq of the retried request, so the next REGISTER goes on above it rather than repeating
	 * a number the server has seen.
	 */
	private long registerCSeq = 0;
	private CountDownLatch unregistered;

	public MessengerManager(Configuration configuration) throws Exception {
		this.configuration = configuration;
		localIp = localAddressTowards(configuration.outboundProxy, configuration.proxyPort);

		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "NISTMessengerApplet-" + STACK_COUNT.incrementAndGet());
		properties.setProperty("javax.sip.OUTBOUND_PROXY", configuration.outboundProxy + ":"
				+ configuration.proxyPort + "/" + configuration.signalingTransport);
		properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		sipStack = new SipStackImpl(properties);
		try {
			// a port the system finds free (the stack takes no port 0); the server takes the source
			// address as contact
			ListeningPoint lp = sipStack.createListeningPoint(localIp, freePort(localIp, configuration.signalingTransport),
					configuration.signalingTransport);
			localPort = lp.getPort();
			sipProvider = sipStack.createSipProvider(lp);
			sipProvider.addSipListener(this);
			authenticationHelper = ((SipStackExt) sipStack).getAuthenticationHelper(new AccountManager() {
				@Override
				public UserCredentials getCredentials(ClientTransaction challengedTransaction, String realm) {
					return new UserCredentials() {
						public String getUserName() { return MessengerManager.this.configuration.userName; }
						public String getPassword() { return MessengerManager.this.configuration.password; }
						public String getSipDomain() { return MessengerManager.this.configuration.outboundProxy; }
					};
				}
			}, headerFactory);
			sipStack.start();
		} catch (Exception e) {
			sipStack.stop();
			throw e;
		}
		registerCallId = sipProvider.getNewCallId().getCallId();
	}

	/** REGISTER the account with the proxy; the 200 OK is reported as a RegisterStatus. */
	public void register() {
		sendRegister(EXPIRES);
	}

	/** REGISTER with Expires 0, waiting at most two seconds for the answer. */
	public void unregister() {
		unregistered = new CountDownLatch(1);
		if (sendRegister(0)) {
			try {
				unregistered.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Unregisters, then stops the stack; observers hear nothing more from this instance. */
	public void stop() {
		unregister();
		deleteObservers();
		sipStack.stop();
	}

	/**
	 * Sends body as a MESSAGE to destination ("sip:orderproxy@host:port"). The outcome reaches the
	 * observers as a SipMsgStatus whose sender is the destination.
	 */
	public void sendInstantMessage(String destination, String body) {
		try {
			SipURI target = (SipURI) addressFactory.createURI(destination);
			Request request = newRequest(Request.MESSAGE, target, newTag(), 1L,
					addressFactory.createAddress(target), sipProvider.getNewCallId());
			request.setContent(body.getBytes(StandardCharsets.UTF_8),
					headerFactory.createContentTypeHeader("text", "plain;charset=UTF-8"));
			ClientTransaction ct = sipProvider.getNewClientTransaction(request);
			ct.setApplicationData(destination);
			ct.sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
			notifyStatus(new SipMsgStatus("TIMEOUT!", destination));
		}
	}

	private synchronized boolean sendRegister(int expires) {
		try {
			SipURI registrar = addressFactory.createSipURI(null, configuration.outboundProxy);
			registrar.setPort(configuration.proxyPort);
			Address me = addressFactory.createAddress(myUri());
			Request request = newRequest(Request.REGISTER, registrar, registerFromTag, ++registerCSeq, me,
					headerFactory.createCallIdHeader(registerCallId));
			request.addHeader(headerFactory.createExpiresHeader(expires));
			ClientTransaction ct = sipProvider.getNewClientTransaction(request);
			ct.setApplicationData(Request.REGISTER);
			ct.sendRequest();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			notifyStatus(new RegisterStatus("Registration failed: " + e));
			return false;
		}
	}

	private Request newRequest(String method, SipURI requestUri, String fromTag, long cseq, Address to,
			CallIdHeader callId) throws Exception {
		FromHeader from = headerFactory.createFromHeader(addressFactory.createAddress(myUri()), fromTag);
		ToHeader toHeader = headerFactory.createToHeader(to, null);
		ViaHeader via = headerFactory.createViaHeader(localIp, localPort, configuration.signalingTransport, null);
		via.setRPort();
		ArrayList<ViaHeader> vias = new ArrayList<ViaHeader>();
		vias.add(via);
		CSeqHeader cseqHeader = headerFactory.createCSeqHeader(cseq, method);
		Request request = messageFactory.createRequest(requestUri, method, callId, cseqHeader, from, toHeader,
				vias, headerFactory.createMaxForwardsHeader(70));
		SipURI contactUri = addressFactory.createSipURI(configuration.userName, localIp);
		contactUri.setPort(localPort);
		contactUri.setTransportParam(configuration.signalingTransport);
		ContactHeader contact = headerFactory.createContactHeader(addressFactory.createAddress(contactUri));
		request.addHeader(contact);
		return request;
	}

	private SipURI myUri() throws Exception {
		return addressFactory.createSipURI(configuration.userName, configuration.outboundProxy);
	}

	@Override
	public void processRequest(RequestEvent requestEvent) {
		Request request = requestEvent.getRequest();
		String method = request.getMethod();
		if (Request.ACK.equals(method)) return;
		try {
			ServerTransaction st = requestEvent.getServerTransaction();
			if (st == null) st = sipProvider.getNewServerTransaction(request);
			int code = (Request.MESSAGE.equals(method) || Request.OPTIONS.equals(method))
					? Response.OK : Response.NOT_IMPLEMENTED;
			Response response = messageFactory.createResponse(code, request);
			((ToHeader) response.getHeader(ToHeader.NAME)).setTag(newTag());
			st.sendResponse(response);
		} catch (Exception e) {
			// a retransmission the stack already answers, or a socket error: the sender retries
			e.printStackTrace();
			return;
		}
		if (Request.MESSAGE.equals(method)) {
			byte[] raw = request.getRawContent();
			String body = raw == null ? "" : new String(raw, StandardCharsets.UTF_8);
			incomingMessageInterface handler = AppFocused.getIncomingMessageHandler();
			if (handler != null) handler.messageHandler(body);
		}
	}

	@Override
	public void processResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		ClientTransaction ct = responseEvent.getClientTransaction();
		int code = response.getStatusCode();
		// Provisional answers and responses with no client transaction are dropped; only final
		// answers are handled.
		if (ct == null || code < 200) return;
		String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
		Object data = ct.getApplicationData();

		if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
				&& ct.getRequest().getHeader("Authorization") == null
				&& ct.getRequest().getHeader("Proxy-Authorization") == null) {
			try {
				ClientTransaction retry = authenticationHelper.handleChallenge(response, ct, sipProvider, 5);
				retry.setApplicationData(data);
				if (Request.REGISTER.equals(method)) {
					synchronized (this) {
						registerCSeq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
					}
				}
				retry.sendRequest();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (Request.REGISTER.equals(method)) {
			// An answer to the Expires 0 request only releases unregister's wait and is never
			// reported to the observers.
			boolean isUnregister = ct.getRequest().getExpires() != null && ct.getRequest().getExpires().getExpires() == 0;
			if (isUnregister) {
				if (unregistered != null) unregistered.countDown();
				return;
			}
			String status;
			if (code / 100 == 2) {
				status = "Login as " + configuration.userName + ".";
				DateHeader date = (DateHeader) response.getHeader(DateHeader.NAME);
				if (date != null) {
					SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					status += " Registered.DateTime=" + format.format(date.getDate().getTime());
				}
			} else {
				status = "Registration failed: " + code + " " + response.getReasonPhrase();
			}
			AppFocused.setRegStatus(status);
			notifyStatus(new RegisterStatus(status));
		} else if (Request.MESSAGE.equals(method)) {
			String result;
			if (code / 100 == 2) result = "ACCEPTED!";
			else if (code == Response.NOT_FOUND) result = "SIPUSERNOTFOUND!";
			else if (code == Response.FORBIDDEN || code == Response.UNAUTHORIZED
					|| code == Response.PROXY_AUTHENTICATION_REQUIRED) result = "FORBIDDEN!";
			else if (code == Response.REQUEST_TIMEOUT) result = "TIMEOUT!";
			else result = "FAILED! " + code + " " + response.getReasonPhrase();
			notifyStatus(new SipMsgStatus(result, String.valueOf(data)));
		}
	}

	@Override
	public void processTimeout(TimeoutEvent timeoutEvent) {
		if (timeoutEvent.isServerTransaction()) return;
		ClientTransaction ct = timeoutEvent.getClientTransaction();
		String method = ct.getRequest().getMethod();
		if (Request.MESSAGE.equals(method)) {
			notifyStatus(new SipMsgStatus("TIMEOUT!", String.valueOf(ct.getApplicationData())));
		} else if (Request.REGISTER.equals(method)) {
			if (ct.getRequest().getExpires() != null && ct.getRequest().getExpires().getExpires() == 0) {
				if (unregistered != null) unregistered.countDown();
				return;
			}
			String status = "Registration failed: timeout";
			AppFocused.setRegStatus(status);
			notifyStatus(new RegisterStatus(status));
		}
	}

	@Override
	public void processIOException(IOExceptionEvent exceptionEvent) {
		// the transaction that met it ends in a timeout, reported there
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
	}

	private void notifyStatus(Object status) {
		setChanged();
		notifyObservers(status);
	}

	private static String newTag() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	private static int freePort(String ip, String transport) throws Exception {
		InetAddress address = InetAddress.getByName(ip);
		if ("tcp".equals(transport)) {
			ServerSocket socket = new ServerSocket(0, 1, address);
			int port = socket.getLocalPort();
			socket.close();
			return port;
		}
		DatagramSocket socket = new DatagramSocket(0, address);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** The local address the system would use to reach the proxy (no packet is sent). */
	private static String localAddressTowards(String host, int port) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.connect(InetAddress.getByName(host), port);
			InetAddress local = socket.getLocalAddress();
			if (local == null || local.isAnyLocalAddress()) local = InetAddress.getLocalHost();
			return local.getHostAddress();
		} finally {
			socket.close();
		}
	}
}
