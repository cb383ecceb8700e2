package com.fendevan.storeapp.general;

import android.graphics.Color;
import android.graphics.Typeface;
import com.fendevan.storeapp.general.datastructure.ImageUrlData;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.PromoListElement.ELEMACTION;
import com.fendevan.storeapp.general.datastructure.StoreAppBookingStatus;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30ACTIVITYTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppHtmlDesc;
import com.fendevan.storeapp.general.datastructure.StoreAppHtmlDesc.EnumDataType;
import com.fendevan.storeapp.general.datastructure.StoreAppQuestionnaire;
import com.fendevan.storeapp.general.datastructure.StoreAppTopic;
import com.fendevan.storeapp.general.datastructure.TimeSaleStock;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.google.android.gms.maps.model.LatLng;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class StoreAppXmlParser {

	/**
	 * Parse Questionnaire, coming from XML
	 * @param strInput String input XML String
	 * @return the questionnaire, or null when its PARAM tag holds no Q entries
	 * @throws SAXException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws DOMException
	 */
	public static StoreAppQuestionnaire parseQuestionnaireParams(String strInput) throws SAXException,
	XmlPullParserException, IOException, DOMException {

		Document doc = getDOMParser(strInput);
		StoreAppQuestionnaire resQuestionnaire = new StoreAppQuestionnaire(); 

		NodeList nlParam = doc.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
		if (nlParam.getLength() > 0) {
			Element eleQuestionnairPara = (Element) nlParam.item(0);
			String paraText = getTagValue(eleQuestionnairPara);
			String[] paraTexts = paraText.split(",");
			// The questionnaire id is the second comma-separated part of PARAM's text. Example:
			// "x, 42" gives "42".
			if(paraTexts.length > 1) {
				resQuestionnaire.strId = paraTexts[1].trim();
			}
			NodeList nlQ = eleQuestionnairPara.getElementsByTagName("Q");
			// A PARAM with no Q children yields null, but a document without PARAM yields an empty
			// questionnaire.
			if(nlQ.getLength() == 0) {
				return null;
			}
			for(int i=0; i < nlQ.getLength(); i++) {
				Node nd = nlQ.item(i);
				StoreAppTopic topicItem = new StoreAppTopic();
				topicItem.strTopicId = getTagValueByTagName("ID", nd);
				topicItem.strTitle = getTagValueByTagName("TITLE", nd);
				try {
					// An unknown or missing TYPE leaves eType at its default.
					topicItem.eType = StoreAppTopic.EnumTopicType.valueOf(getTagValueByTagName("TYPE", nd));
				} catch(IllegalArgumentException iae) {}
				resQuestionnaire.alQuestions.add(topicItem);
			}
		}


		return resQuestionnaire;
	}

	public static PromoListElement parseIM(Node nodeIm) {
		return parseIM(nodeIm, null);
	}

	public static PromoListElement parseIM(Node nodeIm, String strImagePath) {
		PromoListElement resPromo = new PromoListElement();
		if(strImagePath == null) {
			strImagePath = "";
		}

		Element eleReadingMessage = (Element) nodeIm;
		NodeList nlUrl = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.SRC.name());
		if(nlUrl.getLength() > 0) {
			Node nUrl = nlUrl.item(0);
			ImageUrlData cntImageUrl = new ImageUrlData();
			String tmpStr = getTagValue(nUrl);
			// A URL containing a slash supplies its own path, including the trailing slash.
			// Example: "a/b.png" gives path "a/" and file "b.png". A bare file name falls back to
			// strImagePath, which is "" when null was passed.
			int iLastSlashIndex = tmpStr.lastIndexOf("/");
			if(iLastSlashIndex>=0) {
				cntImageUrl.strImageFileName = tmpStr.substring(iLastSlashIndex+1);
				cntImageUrl.strImagePath = tmpStr.substring(0, iLastSlashIndex+1);
			}else{
				cntImageUrl.strImageFileName = tmpStr;
				cntImageUrl.strImagePath = strImagePath;
			}
			try {
				// A missing or non-numeric width or height leaves the ImageUrlData default in
				// place.
				cntImageUrl.width = Integer.valueOf(getAttrValueByAttrName(eV30ACTIVITYTAGS.width.name(), nUrl));
			}catch(NumberFormatException nfe) {}
			try {
				cntImageUrl.height = Integer.valueOf(getAttrValueByAttrName(eV30ACTIVITYTAGS.height.name(), nUrl));
			}catch(NumberFormatException nfe) {}
			resPromo.mImageSrc = cntImageUrl;
		}
		try {
			resPromo.eAction = ELEMACTION.valueOf(getTagValueByTagName(eV30ACTIVITYTAGS.ACT.name(), nodeIm));
		}catch(IllegalArgumentException iae) {

		}
		resPromo.cTimestamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV30ACTIVITYTAGS.TIME.name(), nodeIm));
		resPromo.dtValid.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV30ACTIVITYTAGS.VALIDSTART.name(), nodeIm));
		resPromo.dtValid.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV30ACTIVITYTAGS.VALIDEND.name(), nodeIm));
		resPromo.strTitle = getTagValueByTagName(eV30ACTIVITYTAGS.TITLE.name(), nodeIm);
		resPromo.strParentMsgId = getTagValueByTagName(eV30ACTIVITYTAGS.PARENTMSGID.name(), nodeIm);
		resPromo.strDesc = getTagValueByTagName(eV30ACTIVITYTAGS.DESC.name(), nodeIm);
		resPromo.strHtmlDescId = getTagValueByTagName(eV30ACTIVITYTAGS.TYPEID.name(), nodeIm);
		
		// eAction keeps whatever PromoListElement initialises it to when ACT is missing or
		// unknown. The switch throws NullPointerException if that value is null.
		switch (resPromo.eAction) {
			case COUPON:
				NodeList nlCouponParam = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
				if(nlCouponParam.getLength() > 0) {
					Node ndCoupon = nlCouponParam.item(0);
					// Comma format: with one part it is the parameter only; with two or more parts
					// the first is the store id and the second is the parameter.
					if(getTagValue(ndCoupon).length() >0 ) {
						String[] paraTexts = getTagValue(ndCoupon).split(",");
						resPromo.couponItem = StoreAppXmlParser.parseBannerGetCoupon(ndCoupon, strImagePath);
						if(paraTexts.length < 2) {
							resPromo.strStoreId = "";
							resPromo.strParameter = paraTexts[0].trim();
						}else{
							resPromo.strStoreId = paraTexts[0].trim();
							resPromo.strParameter = paraTexts[1].trim();
						}
					}
					resPromo.strParameterXml = StoreAppUtils.DomNoteToXmlString(ndCoupon);
					// A PhoneNumber child of PARAM overrides the store id taken from the comma
					// text, and a non-empty InfoId overrides the parameter, so this must run after
					// the split.
					String tmpStoreId = getTagValueByTagName(eV30ACTIVITYTAGS.PhoneNumber.name(), ndCoupon);
					if(tmpStoreId.length() > 0) {
						resPromo.strStoreId = tmpStoreId;
					}

					if(getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndCoupon).length() > 0) {
						resPromo.strParameter = getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndCoupon);
					}
				}
				break;
			case URL:
			case CATEGORY:
			case ITEM:
			case DISCOUNT:
			case STOREPAGE:
				NodeList nlParam = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
				if(nlParam.getLength() > 0) {
					Node ndParam = nlParam.item(0);
					if(getTagValue(ndParam).length() >0 ) {
						String[] paraTexts = getTagValue(ndParam).split(",");
						if(paraTexts.length > 1) {
							resPromo.strStoreId = paraTexts[0].trim();
							resPromo.strParameter = paraTexts[1].trim();
						}else{
							resPromo.strParameter = paraTexts[0].trim();
						}
					}
					String tmpStoreId = getTagValueByTagName(eV30ACTIVITYTAGS.PhoneNumber.name(), ndParam);
					if(tmpStoreId.length() > 0) {
						resPromo.strStoreId = tmpStoreId;
					}
					
					if(getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndParam).length() > 0) {
						resPromo.strParameter = getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndParam);
					}
				}
				break;
			case QUESTION:
			case LOTTERY:
				NodeList nlQuestionParam = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
				if(nlQuestionParam.getLength() > 0) {
					Node ndQuestion = nlQuestionParam.item(0);
					if(getTagValue(ndQuestion).length() >0 ) {
						String[] paraTexts = getTagValue(ndQuestion).split(",");
						// Here a single value without a comma is ignored, unlike the URL family,
						// which keeps it as the parameter.
						if(paraTexts.length > 1) {
							resPromo.strStoreId = paraTexts[0].trim();
							resPromo.strParameter = paraTexts[1].trim();
						}
					}
					resPromo.strParameterXml = StoreAppUtils.DomNoteToXmlString(ndQuestion);
					String tmpStoreId = getTagValueByTagName(eV30ACTIVITYTAGS.PhoneNumber.name(), ndQuestion);
					if(tmpStoreId.length() > 0) {
						resPromo.strStoreId = tmpStoreId;
					}

					if(getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndQuestion).length() > 0) {
						resPromo.strParameter = getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndQuestion);
					}
				}
				break;
			case NONE:
				NodeList nlNothingParam = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
				if(nlNothingParam.getLength() > 0) {
					Node ndNothing = nlNothingParam.item(0);
					if(getTagValue(ndNothing).length() >0 ) {
						String[] paraTexts = getTagValue(ndNothing).split(",");
						// For NONE only the first comma part is used, as the store id.
						resPromo.strStoreId = paraTexts[0].trim();
					}
					String tmpStoreId = getTagValueByTagName(eV30ACTIVITYTAGS.PhoneNumber.name(), ndNothing);
					if(tmpStoreId.length() > 0) {
						resPromo.strStoreId = tmpStoreId;
					}

					if(getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndNothing).length() > 0) {
						resPromo.strParameter = getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndNothing);
					}
				}
				break;
			default:
				// In this case strParameterXml holds PARAM's text value, not serialized XML as in
				// COUPON and QUESTION.
				resPromo.strParameterXml = getTagValueByTagName(eV30ACTIVITYTAGS.PARAM.name(), nodeIm);
				NodeList nlParaEtc = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
				if(nlParaEtc.getLength() > 0) {
					Node ndEtc = nlParaEtc.item(0);
					String tmpStoreId = getTagValueByTagName(eV30ACTIVITYTAGS.PhoneNumber.name(), ndEtc);
					if(tmpStoreId.length() > 0) {
						resPromo.strStoreId = tmpStoreId;
					}

					if(getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndEtc).length() > 0) {
						resPromo.strParameter = getTagValueByTagName(eV30ACTIVITYTAGS.InfoId.name(), ndEtc);
					}
				}
				break;
		}
		return resPromo;
	}

	/**
	 * Parse XML string to extract HTML descriptions.
	 * @param strInput String input XML String 
	 * @return ArrayList<StoreAppHtmlDesc> the parsed descriptions; parsing stops at the first cell of unknown type
	 * @throws SAXException 
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 * @throws DOMException 
	 */
	public static ArrayList<StoreAppHtmlDesc> parseHtmlDescs(String strInput) throws SAXException,
	XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strInput);
		ArrayList<StoreAppHtmlDesc> atckeHtmlDescs = new ArrayList<StoreAppHtmlDesc>(); 

		NodeList nlMcd = doc.getElementsByTagName("MIT");
		if (nlMcd.getLength() > 0) {
			Element eleMainEach = (Element) nlMcd.item(0);
			NodeList nlCells = eleMainEach.getElementsByTagName("CELL");
			for(int i = 0; i < nlCells.getLength(); i++) 
			{
				Node n = nlCells.item(i);
				StoreAppHtmlDesc cellResult = new StoreAppHtmlDesc();
				try {
					// An unknown or missing type attribute ends parsing, and the cells collected
					// so far are returned.
					cellResult.eType = EnumDataType.valueOf(getAttrValueByAttrName("type", n).toUpperCase());
				}catch(IllegalArgumentException iae) {
					return atckeHtmlDescs;
				}
				switch(cellResult.eType) {
				case IMG:
					Element eleCells = (Element) n;
					NodeList nlImg = eleCells.getElementsByTagName("SRC");
					if(nlImg.getLength() > 0) {
						Node nUrl = nlImg.item(0);
						try{
							// If either dimension is missing or not numeric, the image cell is
							// dropped.
							cellResult.imageWidth = Integer.valueOf(getAttrValueByAttrName("width", nUrl));
							cellResult.imageHeight = Integer.valueOf(getAttrValueByAttrName("height", nUrl));
						}catch(Exception e) {
							break;
						}
						cellResult.data = getTagValue(nUrl);
						if(cellResult.data.length() > 0) {
							atckeHtmlDescs.add(cellResult);
						}
					}
					break;
				default:
					eleCells = (Element) n;
					NodeList nlTxt = eleCells.getElementsByTagName("TEXT");
					if(nlTxt.getLength() > 0) {
						Node nUrl = nlTxt.item(0);
						// Color.parseColor throws IllegalArgumentException on a missing or invalid
						// font_color, and that exception escapes the whole method.
						cellResult.textColor = Color.parseColor(getAttrValueByAttrName("font_color", nUrl));
						if(getAttrValueByAttrName("font_weight", nUrl).equalsIgnoreCase("bold")) {
							cellResult.typeface = Typeface.BOLD;
						}
						cellResult.data = getTagValue(nUrl);
						if(cellResult.data.length() > 0) {
							atckeHtmlDescs.add(cellResult);
						}
					}
					break;
				}
			}
		}

		return atckeHtmlDescs;
	}

	/**
	 * Parse XML string to extract SIP account 
	 * @param strInput String input XML String
	 * @param ilhmResult SipId node content will be store here.  
	 * @return boolean Whether parsing is successful
	 * @throws SAXException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws DOMException
	 */
	public static boolean parseGetSipSerialResult(String strInput, IndexLinkedHashMap<String, String> ilhmResult) throws SAXException,
	XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strInput);
		NodeList nl = doc.getElementsByTagName("SipId");
		// The document is parsed before the null check, so malformed input still throws even when
		// the result map is null.
		if(ilhmResult == null) {
			return false;
		}
		if (nl.getLength() > 0) {
			Node nSipId = nl.item(0);
			if(getTagValueByTagName("Result", nSipId).equalsIgnoreCase("success")) {
				// The map is cleared only on success, and success requires both Id and Pw;
				// otherwise it is left empty.
				ilhmResult.clear();
				String tmpStr = getTagValueByTagName("Id", nSipId);
				if(tmpStr.length() > 0) {
					ilhmResult.put("Id", tmpStr);
				}
				tmpStr = getTagValueByTagName("Pw", nSipId);
				if(tmpStr.length() > 0) {
					ilhmResult.put("Pw", tmpStr);
				}
				if(ilhmResult.size() > 1) {
					return true;
				}else{
					ilhmResult.clear();
				}
			}
		}
		return false;
	}

	/**
	 * Parse GetBookingStatus XML result.
	 * @param strInput String XML input
	 * @param ilhmStatus IndexLinkedHashMap<String, StoreAppBookingStatus> will be updated as a parsing result. It won't be cleared.
	 * @return boolean whether update ilhmStatus
	 * @throws SAXException
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws DOMException
	 */
	public static boolean parseGetBookingStatusResult(String strInput, IndexLinkedHashMap<String, StoreAppBookingStatus> ilhmStatus) throws SAXException,
	XmlPullParserException, IOException, DOMException {
		if(ilhmStatus == null) {
			return false;
		}

		Document doc = getDOMParser(strInput);
		NodeList nl = doc.getElementsByTagName("BS");
		if (nl.getLength() > 0) {
			Node nodeBs = nl.item(0);
			String tmpStr = getTagValueByTagName("Result", nodeBs);
			// The check is a case-sensitive substring match, unlike the SIP result check.
			if(tmpStr.contains("success")){
				StoreAppBookingStatus bs = new StoreAppBookingStatus();
				bs.hasPrivateRoom = getTagValueByTagName("Box", nodeBs).equalsIgnoreCase("1");
				bs.strPrivateRoomDesc = getTagValueByTagName("BoxDesc", nodeBs);
				try{
					bs.iOneTimeMax = Integer.valueOf(getTagValueByTagName("BMNP", nodeBs), 10);
				}catch(NumberFormatException nfe) {
					bs.iOneTimeMax = 0;
				}
				try{
					bs.iTotal = Integer.valueOf(getTagValueByTagName("BST", nodeBs), 10);
				}catch(NumberFormatException nfe) {
					bs.iTotal = 0;
				}
				try{
					bs.iMealTime = Integer.valueOf(getTagValueByTagName("MT", nodeBs), 10);
				}catch(NumberFormatException nfe) {
					bs.iMealTime = 0;
				}
				try{
					bs.iThreshold = Integer.valueOf(getTagValueByTagName("Threshold", nodeBs), 10);
				}catch(NumberFormatException nfe) {
					bs.iThreshold = 0;
				}

				Element eleBs = (Element) nodeBs;
				NodeList nodeCells = eleBs.getElementsByTagName("CELL");
				for(int i = 0; i < nodeCells.getLength(); i++) {
					Node nodeCell = nodeCells.item(i);
					// Each date gets its own copy of the shared header values so that per-date
					// stock does not leak between dates.
					StoreAppBookingStatus bsClone = bs.clone();
					String strDate = getAttrValueByAttrName("Date", nodeCell);
					bsClone.cDate = StoreAppUtils.getCalendarFromStr(strDate);
					// Cells whose Date does not parse are skipped. Entries are keyed by the raw
					// Date string, so a repeated date replaces the earlier one.
					if(bsClone.cDate == null) {
						continue;
					}

					bsClone.ilhmStock.clear();
					NodeList nodeTimeCells = ((Element) nodeCell).getElementsByTagName("TimeCell");
					for(int j = 0; j < nodeTimeCells.getLength(); j++) {
						Node nodeTimeCell = nodeTimeCells.item(j);
						TimeSaleStock time = new TimeSaleStock();
						time.strId = getTagValueByTagName("Time", nodeTimeCell);
						time.iMaxBuy = bsClone.iOneTimeMax;
						try{
							// A missing or non-numeric Stock leaves iStock at its default. A
							// repeated Time replaces the earlier entry.
							time.iStock = Integer.valueOf(getTagValueByTagName("Stock", nodeTimeCell));
						} catch(Exception e) {}
						bsClone.ilhmStock.put(time.strId, time);
					}
					ilhmStatus.put(strDate, bsClone);
				}

				// Returns true even when no CELL was added.
				return true;
			}
		}
		return false;
	}

	public static StoreAppGeneralUserInfo parseUserInfo(String strInput) {
		StoreAppGeneralUserInfo userInfo = null;
		try {
			Document doc = getDOMParser(strInput);
			NodeList nlMember = doc.getElementsByTagName("MemberInfo");

			if(nlMember.getLength() > 0) {
				userInfo = parseFmTag(nlMember.item(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}


	// ***********************************************
	// ************** XML Parser tools ***************
	// ***********************************************	


	public final static String getTagValue(final Node element)
	{
		if (element == null) return "";
		if (!element.hasChildNodes()) {
			return "";
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// Only the first direct text child is returned. Text that appears after a child
			// element, or inside CDATA, is not read.
			if (child.getNodeType() == Node.TEXT_NODE) {
				return child.getNodeValue().trim();
			}
		}
		return "";
	}

	public final static String getTagValueByTagName(final String strTagName, final Node element)
	{
		// The tag name is matched case-insensitively, and the search is depth-first, so the first
		// matching descendant in document order wins, even inside nested elements. A null element
		// throws NullPointerException here.
		if(strTagName == null || (! element.hasChildNodes() ) ) {
			return "";
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String strTemp = "";
			if(child.getNodeName().equalsIgnoreCase(strTagName)) {
				return getTagValue(child); 
			}else if(child.hasChildNodes()) {
				strTemp = getTagValueByTagName(strTagName, child);
				// A match with an empty value counts as not found, so the search goes on to later
				// siblings.
				if( !"".equalsIgnoreCase(strTemp) ) {
					return strTemp.trim();
				}
			}
		}
		return "";
	}

	public final static String getAttrValueByAttrName(final String strAttrName, final Node element )
	{
		if( (strAttrName == null) || (strAttrName.length() <= 0)) {
			return "";
		}

		NamedNodeMap nnmAttris = element.getAttributes();
		for(int i = 0; i < nnmAttris.getLength(); i++) {
			Node nodeAttri = nnmAttris.item(i);
			// Attribute names are compared case-insensitively. A missing attribute yields an empty
			// string, never null.
			if(nodeAttri.getNodeName().equalsIgnoreCase(strAttrName)) {
				return nodeAttri.getNodeValue().trim();
			}
		}

		return "";
	}

	public final static ArrayList<String> getMultipleTagValueByTagName ( Node nodeParent, String strTagName ) {
		ArrayList<String> atckeMultiValues = new ArrayList<String>();
		Element ele = (Element)nodeParent;
		NodeList nlTagName = ele.getElementsByTagName(strTagName);
		for (int i=0; i<nlTagName.getLength(); i++) {
			Node nodeSearchedTag = nlTagName.item(i);
			atckeMultiValues.add( getTagValue(nodeSearchedTag) );
		}
		return atckeMultiValues;
	}

	/**
	 * Returns the part of the response from the first <result> up to and including the first </result>.
	 */
	public static String getOAuthContactsFilteredHtml ( String html ) {
		// Throws StringIndexOutOfBoundsException if either tag is missing.
		int nBeginIndex = html.indexOf("<result>");
		int nEndIndex = html.indexOf("</result>");
		return html.substring(nBeginIndex, nEndIndex + "</result>".length());
	}

	// Decodes the route's overview polyline into points; null on any failure.
	public static List<LatLng> getRoutePoints(String strInput) {
		List<LatLng> resDecodepoly = null;
		try {
			Document doc = getDOMParser(strInput);
			if(doc == null) {
				throw new IOException();
			}
			NodeList nodeList = doc.getElementsByTagName("overview_polyline");
			// If overview_polyline is missing, item(0) is null and the exception is caught, so
			// null is returned.
			resDecodepoly = decodePolylines( getTagValueByTagName("points", (Element)nodeList.item(0)) );
		}catch(Exception e) {
			e.printStackTrace();
		}
		return resDecodepoly;
	}

	// Decodes an encoded polyline string (5-bit chunks, 1E5 precision) into coordinates.
	public static List<LatLng> decodePolylines(String strEncodedInput) {
		List<LatLng> resPolyList = new ArrayList<LatLng>();
		int index = 0, len = strEncodedInput.length();
		int lat = 0, lng = 0;

		// Each point needs both a latitude and a longitude run; input that ends in the middle of a
		// run throws StringIndexOutOfBoundsException from charAt.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character carries 5 payload bits after subtracting 63; a chunk value of
				// 0x20 or more means another chunk follows. Example: "_p~iF" yields 3850000 before
				// zigzag decoding.
				b = strEncodedInput.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Zigzag decoding: an odd result is negative. Example: result 7700000 is even, so the
			// delta is 3850000, which is 38.5 degrees after dividing by 1E5.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			// Points are encoded as deltas from the previous point, so lat and lng accumulate
			// across iterations and must not be reset inside the loop.
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = strEncodedInput.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The encoding keeps five decimal places, so dividing by 1E5 restores degrees.
			LatLng p = new LatLng( ( ((double) lat / 1E5)), ( ((double) lng / 1E5) ));
			resPolyList.add(p);
		}
		return resPolyList;
	}
}
