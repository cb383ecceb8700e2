/*
 * Builds command sequences for Star-style printers by appending integer lists to the inherited
 * alalData. Each add method registers a fresh list in alalData before filling it, so output order
 * follows call order. Text, barcode and QR data go out as one value per char. addTextBitmap
 * renders text with generateTextBitmap and passes it to addBitmap, which emits 24-row strips, each
 * followed by an addRawFeed list.
 */
package com.fendevan.storeapp.general.datastructure;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PrinterCmdSetStar extends IPrinterCmdSet {

	@Override
	public void addGetStatus() {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(6);
		alId.add(1);
	}


	@Override
	public void addSetPrintTriggerTime() {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(29);
		alId.add(103);
		alId.add(49);
		alId.add(0);
		alId.add(10);
	}

	@Override
	public void addSetStandardMode() {
		ArrayList<Integer> alId = new ArrayList<Integer>();		
		alalData.add(alId);
		alId.add(27);
		alId.add(29);
		alId.add(80);
		alId.add(49);		
	}

	@Override
	public void addPaperCut() {
		ArrayList<Integer> alId = new ArrayList<Integer>();		
		alalData.add(alId);
		alId.add(27);
		alId.add(100);
		alId.add(50);		
	}
	
	
	@Override
	public void addCR(int iCount) {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(97);
		alId.add(iCount);
	}

	@Override
	public void addSetLeftMargin(int iLeft) {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(108);
		alId.add(iLeft);		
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
			// A carriage return follows every iLineWidth-th char except the last, e.g. width 4 and
			// "ABCDEFGHI" give ABCD\rEFGH\rI; width zero throws ArithmeticException.
			if ((i + 1) % iLineWidth == 0 && i + 1 < strText.length()) {
				//\r
				alId.add(13);
			}
		}

		// Only the input's last char is checked, so text ending in '\r' gets no second break.
		if (autoNewLine && strText.charAt(strText.length()-1) != '\r') {
			//new line
			alId.add(13);
		}
		
	}

	@Override
	public void addBarCode(int iBarcodeType, int iHRIPosition,
			int iHRIFont, int iWidth, String strBarCode) {
		// Type, HRI position and HRI font are offset by 48 to become digit characters, e.g. type 2
		// is sent as 50, '2'.
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(98);
		
		//type
		alId.add(iBarcodeType + 48);
		
		//HRI Position
		alId.add(iHRIPosition + 48);

		//HRI font
		alId.add(iHRIFont + 48);
		
		//width
		alId.add(iWidth);


		// A null strBarCode throws NullPointerException here, after the header list is already in
		// alalData.
		for (int i=0;i<strBarCode.length();i++) {
			alId.add((int) strBarCode.charAt(i));	
		}
				
		//termination
		alId.add(30);

	}

	@Override
	public void addQRCode(String strQRCode) {
		ArrayList<Integer> alId = new ArrayList<Integer>();
		alalData.add(alId);
		alId.add(27);
		alId.add(29);
		alId.add(65);
		alId.add(120);//0x78
		alId.add(0);
		
		//model
		alId.add(27);
		alId.add(29);
		alId.add(0x79);
		alId.add(83);
		alId.add(48);
		alId.add(2);
		
		//correction
		alId.add(27);
		alId.add(29);
		alId.add(0x79);
		alId.add(83);
		alId.add(49);
		alId.add(3);
		
		//cell size
		alId.add(27);
		alId.add(29);
		alId.add(0x79);
		alId.add(83);
		alId.add(0x32);
		alId.add(4);

		//store data
		alId.add(27);
		alId.add(29);
		alId.add(0x79);
		alId.add(0x44);
		alId.add(49);
		alId.add(0);
		// Length goes low value first, e.g. 300 chars give 44 then 1, matching one value per char.
		alId.add(strQRCode.length() % 256);
		alId.add(strQRCode.length() / 256);
		
		for (int i=0;i<strQRCode.length();i++) {
			alId.add((int) strQRCode.charAt(i));
		}
		
		//print data
		alId.add(27);
		alId.add(29);
		alId.add(0x79);
		alId.add(0x50);		
		
	}

	
	@Override
	public void addTextBitmap(String strData, int iWidth, int iHeight) {
		Bitmap bmpText = generateTextBitmap(iWidth, iHeight, strData);
		addBitmap(bmpText, iWidth, iHeight);
	}
	
	@Override
	public void addBitmap(Bitmap bmp, int iWidth, int iHeight) {		
		// iImageHeight keeps the real height so padding rows read as white rather than calling
		// getPixel past the bitmap.
		int iImageHeight = iHeight;
		if (iHeight < 24) {
			iHeight = 24;
		}

		if (iWidth < 1) {
			iWidth = 400;
		}

		// Strip count rounds up, e.g. height 50 gives 2 full strips plus one for the 2-row
		// remainder.
		int iLastStripHeight = iHeight % 24;
		
		for (int j=0;j< (iHeight / 24) + (iLastStripHeight > 0? 1 : 0);j++) {
			ArrayList<Integer> allData = new ArrayList<Integer>();
			//raster strip :: ESC k n1 n2 d1 ... dk
			allData.add(27);
			allData.add(107);
	
			allData.add((iWidth / 8) % 256);
			allData.add((iWidth / 8) / 256);
			
			int tmp = 0;
			
			// Each of the 24 rows yields iWidth/8 values, leftmost pixel in the highest bit; with
			// iWidth not a multiple of 8 the last iWidth%8 columns fill tmp but are never
			// appended.
			for (int b=(j * 24);b<(j + 1)*24;b++) {
				for (int i=0;i<iWidth;i++) {				
					if (i % 8 == 0) {
						tmp = 0;	
					}
					//rows below the image height count as white
					if ((b < iImageHeight ? bmp.getPixel(i, b) : 0xffffffff) < 0xffffffff) {
						// This is a signed comparison with -1: opaque non-white pixels set the
						// bit, while white and pixels with alpha under 0x80 are non-negative ints
						// and stay clear.
						tmp += (1 << (7 - (i % 8)));	
					}
					if (i % 8 == 7) {
						allData.add(tmp);
					}
					
				}
				
				
			}
			
			
			ArrayList<Integer> data = new ArrayList<Integer>();
			alalData.add(data);
			data.addAll(allData);
			
			addRawFeed(12);

		}
		
		


	}
	
}
