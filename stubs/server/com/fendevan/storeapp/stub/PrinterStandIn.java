/*
 * Accepts raw TCP print connections, turns each connection's byte stream into a Job, and keeps the
 * jobs that printed anything so that callers can read them through jobs() or wait for them with
 * awaitJob(). start() must be called before the app connects. Each connection is served on its own
 * daemon thread. The job list is guarded by this object's monitor, which awaitJob waits on and
 * serve() notifies.
 */
package com.fendevan.storeapp.stub;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the network ticket printer of general/engine/PrinterEngine: raw TCP, ESC/POS, on
 * port 9100 at this machine's own address, the first non-loopback IPv4 address of its interfaces
 * (as StoreAppUtils.getLocalIpAddress finds it; 127.0.0.1 when there is none), so the printer setup
 * screen binds it as its address prefix plus the last number (device id "a.b.c.d:9100"). It
 * answers the status queries of the probe at once (DLE EOT 1 gives 0x16, the Star ESC ACK SOH gives
 * 11 bytes starting with 0x27) and keeps
 * every print job: the bytes, the text sent as text, the bit images (ESC *, 24-dot strips) and the
 * QR payloads, read from the QR store command (with the app's pL/pH = data length) or decoded
 * from the bit images, where the app draws its text and QR code.
 */
public class PrinterStandIn {
	public static final int DEFAULT_PORT = 9100;
	private static final int READ_TIMEOUT_MS = 30000;

	private final int iPort;
	private ServerSocket serverSocket;
	private final List<Job> alJob = new ArrayList<Job>();

	public PrinterStandIn(int iPort) {
		this.iPort = iPort;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(iPort, 8, ownAddress());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (serverSocket != null && !serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread conn = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "printer-stand-in-conn");
						conn.setDaemon(true);
						conn.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "printer-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		serverSocket = null;
	}

	public int getPort() {
		return serverSocket == null ? iPort : serverSocket.getLocalPort();
	}

	/** The address it listens on, as the printer setup screen shows it ("10.0.2.15"). */
	public String getHost() throws IOException {
		return (serverSocket == null ? ownAddress() : serverSocket.getInetAddress()).getHostAddress();
	}

	/** This machine's first non-loopback IPv4 address, as the app's getLocalIpAddress finds it; loopback when none. */
	public static InetAddress ownAddress() throws IOException {
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
			for (Enumeration<InetAddress> ea = en.nextElement().getInetAddresses(); ea.hasMoreElements(); ) {
				InetAddress addr = ea.nextElement();
				if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
					return addr;
			}
		}
		return InetAddress.getByName("127.0.0.1");
	}

	/** The jobs printed so far, oldest first. */
	public synchronized List<Job> jobs() {
		return new ArrayList<Job>(alJob);
	}

	/** Waits (at most lTimeoutMs) until there are more than iIndex jobs; the job, or null. */
	public synchronized Job awaitJob(int iIndex, long lTimeoutMs) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + lTimeoutMs;
		while (alJob.size() <= iIndex) {
			long lLeft = lEnd - System.currentTimeMillis();
			if (lLeft <= 0)
				return null;
			wait(lLeft);
		}
		return alJob.get(iIndex);
	}

	private void serve(Socket socket) {
		Job job = new Job();
		try {
			// A real printer prints as the bytes arrive. Here a job is only recorded once the
			// connection closes or a read waits 30 seconds, so awaitJob sees nothing while the app
			// keeps the socket open.
			socket.setSoTimeout(READ_TIMEOUT_MS);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				job.add(buffer, n, out);
			}
		} catch (IOException e) {
			// the app closes without reading; a timeout ends the job as well
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
		job.finish();
		if (job.bPrinted) {
			synchronized (this) {
				alJob.add(job);
				notifyAll();
			}
		}
	}

	/** One connection's print data. */
	public static class Job {
		private final ByteArrayOutputStream raw = new ByteArrayOutputStream();
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		private final StringBuilder sbText = new StringBuilder();
		private final ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
		private final List<String> alQrStored = new ArrayList<String>();
		private final List<boolean[][]> alImage = new ArrayList<boolean[][]>();
		private List<boolean[]> alRows = null;
		private int iStrips = 0;
		private int iCuts = 0;
		private boolean bPrinted = false;

		/** Every byte received, status queries included. */
		public byte[] raw() {
			return raw.toByteArray();
		}

		/** Text sent as text (not drawn), lines joined with '\n'. */
		public String text() {
			return sbText.toString();
		}

		/** Number of 24-dot bit image strips (ESC *). */
		public int bitmapStrips() {
			return iStrips;
		}

		public int paperCuts() {
			return iCuts;
		}

		/** Bit images, one per ESC 3 ... ESC 2 block; [row][column], true = black dot. */
		public List<boolean[][]> images() {
			return Collections.unmodifiableList(alImage);
		}

		/** QR payloads: those sent with the QR store command, then those decoded from the bit images. */
		public List<String> qrCodes() {
			List<String> al = new ArrayList<String>(alQrStored);
			for (boolean[][] image : alImage) {
				String str = decodeQr(image);
				if (str != null)
					al.add(str);
			}
			return al;
		}

		void add(byte[] data, int n, OutputStream out) throws IOException {
			raw.write(data, 0, n);
			pending.write(data, 0, n);
			byte[] b = pending.toByteArray();
			int i = 0;
			while (i < b.length) {
				int iUsed = command(b, i, out);
				if (iUsed == 0)
					break;
				i += iUsed;
			}
			pending.reset();
			pending.write(b, i, b.length - i);
		}

		void finish() {
			flushText();
			endImage();
		}

		/** Bytes used by the command at i, 0 when it is not complete yet. */
		private int command(byte[] b, int i, OutputStream out) throws IOException {
			int c = b[i] & 0xff;
			int iLeft = b.length - i;
			if (c == 0x10) {
				if (iLeft < 3)
					return 0;
				if ((b[i + 1] & 0xff) == 0x04) {
					// DLE EOT n: real-time status, answered at once (online, no error)
					out.write(0x16);
					out.flush();
				}
				return 3;
			}
			if (c == 0x1b) {
				if (iLeft < 2)
					return 0;
				int c1 = b[i + 1] & 0xff;
				switch (c1) {
					case 0x06:
						// Star ESC ACK SOH: not a Star printer, but the probe wants 11 bytes from 0x27
						if (iLeft < 3)
							return 0;
						out.write(new byte[] {0x27, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
						out.flush();
						return 3;
					case 0x40: // ESC @
					case 0x53: // ESC S, standard mode
					case 0x32: // ESC 2, default line spacing: end of a bit image block
						bPrinted |= c1 != 0x40;
						if (c1 == 0x32)
							endImage();
						return 2;
					case 0x33: // ESC 3 n, line spacing: start of a bit image block
						if (iLeft < 3)
							return 0;
						endImage();
						alRows = new ArrayList<boolean[]>();
						return 3;
					case 0x64: // ESC d n, feed lines
						if (iLeft < 3)
							return 0;
						flushText();
						bPrinted = true;
						return 3;
					case 0x2a: { // ESC * m nL nH d...
						if (iLeft < 5)
							return 0;
						int m = b[i + 2] & 0xff;
						int iWidth = (b[i + 3] & 0xff) + 256 * (b[i + 4] & 0xff);
						int iDots = m >= 32 ? 24 : 8;
						int iLen = 5 + iWidth * iDots / 8;
						if (iLeft < iLen)
							return 0;
						strip(b, i + 5, iWidth, iDots);
						bPrinted = true;
						return iLen;
					}
					case 0x24: // ESC $ nL nH
						return iLeft < 4 ? 0 : 4;
					default:
						// ESC x n: one parameter (ESC J, ESC a, ESC E, ESC t, ESC !, ...)
						return iLeft < 3 ? 0 : 3;
				}
			}
			if (c == 0x1d) {
				if (iLeft < 2)
					return 0;
				int c1 = b[i + 1] & 0xff;
				if (c1 == 0x4c) // GS L nL nH, left margin
					return iLeft < 4 ? 0 : 4;
				if (c1 == 0x56) { // GS V m [n], cut
					if (iLeft < 3)
						return 0;
					int m = b[i + 2] & 0xff;
					if (m >= 65 && iLeft < 4)
						return 0;
					flushText();
					iCuts++;
					bPrinted = true;
					return m >= 65 ? 4 : 3;
				}
				if (c1 == 0x28 && iLeft >= 3 && (b[i + 2] & 0xff) == 0x6b) { // GS ( k pL pH cn fn ...
					if (iLeft < 7)
						return 0;
					int iLen = (b[i + 3] & 0xff) + 256 * (b[i + 4] & 0xff);
					int fn = b[i + 6] & 0xff;
					if ((b[i + 5] & 0xff) == 0x31 && fn == 0x50) {
						// store QR data: pL/pH count 31 50 30 and the data
						if (iLeft < 5 + iLen)
							return 0;
						alQrStored.add(new String(b, i + 8, iLen - 3, StandardCharsets.ISO_8859_1));
						bPrinted = true;
						return 5 + iLen;
					}
					// Other GS ( k functions are skipped without effect, including the one that
					// prints the stored QR symbol on a real printer. Nothing is drawn for them;
					// the payload is only recorded when it is stored.
					return iLeft < 5 + iLen ? 0 : 5 + iLen;
				}
				// GS x n: one parameter (GS !, GS B, ...)
				return iLeft < 3 ? 0 : 3;
			}
			if (c == 0x0a || c == 0x0d) {
				flushText();
				bPrinted = true;
				return 1;
			}
			if (c >= 0x20) {
				textBytes.write(c);
				bPrinted = true;
				return 1;
			}
			return 1;
		}

		private void flushText() {
			if (textBytes.size() > 0) {
				if (sbText.length() > 0)
					sbText.append('\n');
				sbText.append(new String(textBytes.toByteArray(), StandardCharsets.UTF_8));
				textBytes.reset();
			}
		}

		/** One ESC * strip: iWidth columns of iDots dots, top dot in the high bit. */
		private void strip(byte[] b, int iData, int iWidth, int iDots) {
			iStrips++;
			if (alRows == null)
				alRows = new ArrayList<boolean[]>();
			int iBytes = iDots / 8;
			for (int y = 0; y < iDots; y++) {
				boolean[] row = new boolean[iWidth];
				for (int x = 0; x < iWidth; x++) {
					int v = b[iData + x * iBytes + y / 8] & 0xff;
					row[x] = (v & (0x80 >> (y % 8))) != 0;
				}
				alRows.add(row);
			}
		}

		private void endImage() {
			if (alRows != null && alRows.size() > 0) {
				alImage.add(alRows.toArray(new boolean[alRows.size()][]));
			}
			alRows = null;
		}

		private static String decodeQr(boolean[][] image) {
			int iMargin = 16;
			int iWidth = 0;
			for (boolean[] row : image)
				iWidth = Math.max(iWidth, row.length);
			int w = iWidth + 2 * iMargin;
			int h = image.length + 2 * iMargin;
			int[] pixels = new int[w * h];
			java.util.Arrays.fill(pixels, 0xffffffff);
			for (int y = 0; y < image.length; y++)
				for (int x = 0; x < image[y].length; x++)
					if (image[y][x])
						pixels[(y + iMargin) * w + x + iMargin] = 0xff000000;
			for (boolean bPure : new boolean[] {false, true}) {
				try {
					Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
					hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
					if (bPure)
						hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
					Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
					return result.getText();
				} catch (Exception e) {
					// not a QR code
				}
			}
			return null;
		}
	}
}
