package com.fendevan.storeapp.general.datastructure;

import android.graphics.Bitmap;

import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.ArrayList;

/**
 * Builds ESC/POS printer commands; each add call appends one or more integer lists to alalData,
 * one list per command, in print order.
 */
public class PrinterCmdSetEscPos extends IPrinterCmdSet {
//whether current printer supports embed qrcode function
	boolean hasQRCode = false;

	@Override
	public void addGetStatus() {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(16);
		alId.add(4);
		alId.add(1);		
	}

	@Override
	public void addSetStandardMode() {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(83);
	}

	@Override
	public void addPaperCut() {
		ArrayList<Integer> alId = new ArrayList<Integer>();		
		alalData.add(alId);
		alId.add(29);
		alId.add(86);
		alId.add(49);		
	}

	@Override
	public void addCR(int iCount) {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(100);
		alId.add(iCount);
	}

	@Override
	public void addSetLeftMargin(int iLeft) {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(29);
		alId.add(76);
		// Margin goes out as a two-byte little-endian value, e.g. 300 gives 44 then 1.
		alId.add(iLeft % 256);
		alId.add(iLeft / 256);		
	}

	@Override
	public void addRawFeed(int iDot) {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(74);
		alId.add(iDot);
	}

	@Override
	public void addPrintText(String strText, int iLineWidth, boolean autoNewLine) {
		if (strText == null || strText.length()==0) {
			return;
		}
		
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);		
		for (int i=0;i<strText.length();i++) {
			alId.add((int) strText.charAt(i));
			// A carriage return is inserted after every iLineWidth-th character except the last
			// one; iLineWidth of zero throws
			// ArithmeticException.
			if ((i + 1) % iLineWidth == 0 && i + 1 < strText.length()) {
				//\r
				alId.add(13);
			}
		}

		// No extra line end is added when the text already ends in a carriage return.
		if (autoNewLine && strText.charAt(strText.length()-1) != '\r') {
			//new line
			alId.add(13);
		}
		
	}



	@Override
	public void addQRCode(String strQRCode) {
		// When the printer has no built-in QR support, the code is rendered as a 200 by 200 bitmap
		// and printed as an image instead.
		if (hasQRCode) {
			ArrayList<Integer> alId = new ArrayList<Integer>();
			alalData.add(alId);
			alId.add(27);
			alId.add(36);
			alId.add(120);
			alId.add(0);
			alId.add(29);	// select model : 2
			alId.add(40);	// select model : 2
			alId.add(107);
			alId.add(4);	// select model : 2
			alId.add(0);	// select model : 2
			alId.add(49);	// select model : 2
			alId.add(65);	// select model : 2
			alId.add(50);   // select model : 2
			alId.add(0);	 // select model : 2
			alId.add(29);	// set error correction level
			alId.add(40);	// set error correction level
			alId.add(107);
			alId.add(3);	// set error correction level
			alId.add(0);	// set error correction level
			alId.add(49);	// set error correction level
			alId.add(69);	// set error correction level
			alId.add(51);	// set error correction level
			alId.add(29);	// set module size
			alId.add(40);	// set module size
			alId.add(107);
			alId.add(3);	// set module size
			alId.add(0);	// set module size
			alId.add(49);	// set module size
			alId.add(67);
			alId.add(4);  
			alId.add(29);	// store QR code data
			alId.add(40);	// store QR code data
			alId.add(107);
			// Data length plus the 3 command bytes is sent low byte first, then high byte, e.g. 297
			// characters give 44 then 1.
			alId.add((strQRCode.length() + 3) % 256);	// store QR code data
			alId.add((strQRCode.length() + 3) / 256);	// store QR code data
			alId.add(49);	// store QR code data
			alId.add(80);
			alId.add(48);
			for (int i=0;i<strQRCode.length();i++) {
				// Each char is sent as its UTF-16 value, so characters above 255 do not fit in one
				// byte.
				alId.add((int) strQRCode.charAt(i));
			}
			alId.add(29);	// print QR code
			alId.add(40);	// print QR code
			alId.add(107);
			alId.add(3);	// print QR code
			alId.add(0);	// print QR code
			alId.add(49);	// print QR code
			alId.add(81);
			alId.add(48);	
		}
		else
		{
			// GenQRCode and drawableToBitmap must return non-null here, or getWidth throws.
			Bitmap bmpQR = StoreAppUtils.drawableToBitmap(StoreAppUtils.GenQRCode(strQRCode, 200, 200), 200, 200);
			addBitmap(bmpQR, bmpQR.getWidth(), bmpQR.getHeight());
		}
		
	}

	@Override
	public void addBarCode(int iBarcodeType, int iHRIPosition,
			int iHRIFont, int iWidth, String strBarCode) {
		//not supported by this command set
	}

	@Override
	public void addSetPrintTriggerTime() {		
	}

	//embed text in image for special fonts
	@Override
	public void addTextBitmap(String strData, int iWidth, int iHeight) {
		Bitmap bmpText = generateTextBitmap(iWidth, iHeight, strData);
		addBitmap(bmpText, iWidth, iHeight);
	}
	
	//embed image
	@Override
	public void addBitmap(Bitmap bmp, int iWidth, int iHeight) {
		// Line spacing is set before the strips so consecutive 24-dot strips print without gaps,
		// and reset by ESC 2 at the end.
		ArrayList<Integer> alId = new ArrayList<Integer>();
		
		//line spacing :: ESC 3 n	
		alalData.add(alId);
		alId.add(27);
		alId.add(0x33);
		alId.add(12);
		
		// Heights under 24 are raised to one full strip; rows beyond the real height are read as
		// white below.
		int iImageHeight = iHeight;
		if (iHeight < 24) {
			iHeight = 24;
		}

		if (iWidth < 1) {
			// A width below 1 falls back to 400 dots, which must not exceed the bitmap width or
			// getPixel throws.
			iWidth = 400;
		}

		int iLastStripHeight = iHeight % 24;
		
		// Strip count rounds up, e.g. height 50 gives 2 full strips plus 1 partial, 3 in total.
		for (int j=0;j< (iHeight / 24) + (iLastStripHeight > 0? 1 : 0);j++) {
			ArrayList<Integer> data = new ArrayList<Integer>();
			alalData.add(data);
			//bit image :: ESC * m nL nH
			data.add(27);
			data.add(0x2a);
			data.add(33);
	
			data.add(iWidth % 256);
			// Width is sent low byte then high byte, e.g. 400 gives 144 then 1.
			data.add(iWidth / 256);
			
			int tmp = 0;
			// Column-major order: each column yields 3 bytes of 8 vertical dots, top dot in the
			// high bit.
			for (int i=0;i<iWidth;i++) {
				for (int b=0;b<24;b++) {
					
					if (b % 8 == 0) {
						tmp = 0;	
					}
					
					//rows below the image height count as white
					if ((j * 24 + b < iImageHeight ? bmp.getPixel(i, j * 24 + b) : 0xffffffff) < 0xffffffff) {
						tmp += (1 << (7 - (b % 8)));	
					}
					
					if (b % 8 == 7) {
						data.add(tmp);
					}
				}
			}

			//LF
			data.add(10);

		}
		
		//line spacing :: ESC 2
		alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(0x32);

	}
	
}
