package com.fendevan.storeapp.stub;

import java.io.IOException;
import java.io.InputStream;

/**
 * Starts the stand-ins of the servers the app talks to, seeded from one file: on 127.0.0.1 the HTTPS
 * API (ApiStandIn, plain HTTP, port 18443) and the SIP registrar and orderproxy (SipStandIn, UDP/TCP
 * 15060), and at this machine's own address the network ticket printer (PrinterStandIn, TCP 9100),
 * where the app's printer setup can name it. Prints one READY line and runs until standard input
 * ends.
 *
 * Arguments (all optional): --seed FILE (default stubs/server/seed.json), --api PORT, --sip PORT,
 * --printer PORT.
 */
public class StandIns {
	public final Seed seed;
	public final ApiStandIn api;
	public final SipStandIn sip;
	public final PrinterStandIn printer;

	private StandIns(Seed seed, ApiStandIn api, SipStandIn sip, PrinterStandIn printer) {
		this.seed = seed;
		this.api = api;
		this.sip = sip;
		this.printer = printer;
	}

	/** Starts the three servers on their ports; the API asks the SIP stand-in for the orders. */
	public static StandIns start(Seed seed, int iApiPort, int iSipPort, int iPrinterPort) throws Exception {
		SipStandIn sip = new SipStandIn(seed, iSipPort);
		sip.start();
		ApiStandIn api = new ApiStandIn(seed, iApiPort);
		api.setSipLink(sip);
		api.start();
		PrinterStandIn printer = new PrinterStandIn(iPrinterPort);
		printer.start();
		return new StandIns(seed, api, sip, printer);
	}

	public void stop() {
		api.stop();
		printer.stop();
		sip.stop();
	}

	public static void main(String[] args) throws Exception {
		String strSeed = null;
		int iApi = ApiStandIn.DEFAULT_PORT, iSip = SipStandIn.DEFAULT_PORT, iPrinter = PrinterStandIn.DEFAULT_PORT;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--seed"))
				strSeed = args[i + 1];
			else if (args[i].equals("--api"))
				iApi = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--sip"))
				iSip = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--printer"))
				iPrinter = Integer.parseInt(args[i + 1]);
			else
				throw new IllegalArgumentException("unknown argument " + args[i]);
		}
		StandIns standIns = start(Seed.load(strSeed), iApi, iSip, iPrinter);
		System.out.println("READY api=127.0.0.1:" + standIns.api.getPort() + " sip=127.0.0.1:" + standIns.sip.getPort()
				+ " printer=" + standIns.printer.getHost() + ":" + standIns.printer.getPort());
		System.out.flush();
		waitForEndOfInput(System.in);
		standIns.stop();
		System.exit(0);
	}

	private static void waitForEndOfInput(InputStream in) {
		byte[] buffer = new byte[256];
		try {
			while (in.read(buffer) >= 0) {
				// input is ignored; its end stops the stand-ins
			}
		} catch (IOException e) {
			// closed
		}
	}
}
