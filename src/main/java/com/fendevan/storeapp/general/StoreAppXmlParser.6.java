package com.fendevan.storeapp.general;
import android.util.Base64;

import com.fendevan.storeapp.general.datastructure.AcerCDPaySOAPResponse;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.EnumAccountSyncType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eCOUPONSTATE;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20COUPONCONTENTTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20TAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30ACTIVITYTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.datastructure.TimeSaleStock;
import com.fendevan.storeapp.general.datastructure.UBNInfo;
import com.fendevan.storeapp.general.datastructure.V20Promotion;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class StoreAppXmlParser {

	public static AcerCDPaySOAPResponse parseUBCDPaySOAPResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException{
		AcerCDPaySOAPResponse rtn = null;
		Document doc = getDOMParser(strValue);
		// Only the first multiRef is read. If there is none, the result is null.
		NodeList nodes = doc.getElementsByTagName("multiRef");
		if (nodes.getLength() > 0) {
			rtn = new AcerCDPaySOAPResponse();
			Node node = nodes.item(0);
			rtn.strAgreementID = getTagValueByTagName("agreementID", node);
			rtn.strApproveCode = getTagValueByTagName("approveCode", node);
			try {
				// A missing or non-numeric authAmnt leaves dAuthAmnt at its default.
				rtn.dAuthAmnt = Double.valueOf(getTagValueByTagName("authAmnt", node));
			} catch (Exception e) {	}
			rtn.strBankID = getTagValueByTagName("bankID", node);
			rtn.strBankName = getTagValueByTagName("bankName", node);
			rtn.strBankRRN = getTagValueByTagName("bankRRN", node);
			rtn.strCustomerID = getTagValueByTagName("customerID", node);
			rtn.strErrorMessage = getTagValueByTagName("errorMessage", node);
			rtn.strHubRRN = getTagValueByTagName("hubRRN", node);
			rtn.strResponseCode = getTagValueByTagName("responseCode", node);
			rtn.strTerminalID = getTagValueByTagName("terminalID", node);
			rtn.strTransDate = getTagValueByTagName("transDate", node);
			rtn.strTransTime = getTagValueByTagName("transTime", node);
		}
		return rtn;
	}

	private static V20Promotion parsePromotions(Node node){
		V20Promotion rtn = new V20Promotion();
		NamedNodeMap attrs = node.getAttributes();
		SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
 		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
			try {
				// dispatch on the attribute's position in eV20ATTS
				switch(Enum.valueOf(StoreAppCustomInfo.eV20ATTS.class, attr.getNodeName().trim().toUpperCase()).ordinal()) {
				case 1:
					rtn.strID = attr.getNodeValue();
					break;
				case 2:
				{
					try {
						// An empty value is replaced with a time-only string that cannot match
						// "MM/dd/yyyy HH:mm". The parse therefore throws and is swallowed, leaving
						// the start at the server-corrected current time.
						if (attr.getNodeValue()!=null && attr.getNodeValue().length()==0) {
							attr.setNodeValue("00:00:00");
						}
						// The calendar comes from the server-corrected clock, and only its instant
						// is replaced by the parsed date.
						rtn.dtDurationDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
						rtn.dtDurationDate.dtStartDateTime.setTime(DATETIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
					}
					break;
				}
				case 3:
				{	
					try {
						// As with the start date, an empty value fails to parse, so the end date
						// stays at the server-corrected current time.
						if (attr.getNodeValue()!=null && attr.getNodeValue().length()==0) {
							attr.setNodeValue("23:59:59");
						}
						rtn.dtDurationDate.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
						rtn.dtDurationDate.dtEndDateTime.setTime(DATETIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
					}
					break;
				}
				case 4:
				{
					rtn.dtDurationTime.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
					// On a parse failure the start time becomes epoch zero, so the window opens as
					// early as possible instead of keeping the current time.
					try {
						rtn.dtDurationTime.dtStartDateTime.setTime(TIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
						rtn.dtDurationTime.dtStartDateTime.setTimeInMillis(0);
					}
					break;
				}
				case 5:
				{
					rtn.dtDurationTime.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
					Date defaultEnd = null;
					try {
						// The default end is parsed first so it exists when the attribute value
						// fails to parse; the end time then falls back to 23:59:59 rather than
						// staying at the current time.
						defaultEnd = TIME_FORMAT.parse("23:59:59");
						rtn.dtDurationTime.dtEndDateTime.setTime(TIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
						if (defaultEnd!=null) {
							rtn.dtDurationTime.dtEndDateTime.setTime(defaultEnd);
						}
					}
					break;
				}
				case 6:
				{
					try {
						rtn.eBindStoreType = StoreAppCustomInfo.eV20STORETYPES.valueOf(attr.getNodeValue().toUpperCase().trim());
					} catch (IllegalArgumentException e) {
						try {
							rtn.eBindStoreType = null;
						} catch (IllegalArgumentException e1) {
						}
					}
					break;
				}
				case 7:
				{
					try {
						rtn.iPriority = Integer.valueOf(attr.getNodeValue());
					} catch (NumberFormatException e) { }
					break;
				}
				case 8:
					rtn.strWeekDay = attr.getNodeValue();
					break;
				case 15:
					rtn.strImagePathName = attr.getNodeValue();
					break;
				default:
					// just ignore and skip it
				}
			} catch (IllegalArgumentException e2) {
				// just ignore this. 
			}
		}
		
		// A daily window that crosses midnight, such as 22:00 to 02:00, ends "before" it starts on
		// the same day, so the end is pushed one day later. This relies on both calendars having
		// been set above; if neither attribute was present, the fields keep whatever V20Promotion
		// initialised them to.
		if (rtn.dtDurationTime.dtEndDateTime.before(rtn.dtDurationTime.dtStartDateTime)) {
			rtn.dtDurationTime.dtEndDateTime.add(Calendar.DATE, 1);
		}
		rtn.strCascading = getTagValueByTagName(eV20TAGS.C.name(), node);
		
		rtn.strBindFunction = getTagValueByTagName(eV20TAGS.FN.name(), node);
		rtn.strSlogan = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV20TAGS.SG.name(), node));
		rtn.strDesc = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV20TAGS.MSG.name(), node));
		rtn.strBindFunctionParameters = getTagValueByTagName(eV20TAGS.PM.name(), node);
		NodeList nodes = ((Element) node).getElementsByTagName(eV20TAGS.SC.name());
		if (nodes.getLength() > 0) {
			Node scNode = nodes.item(0);
			attrs = scNode.getAttributes(); 
	 		for (int j = 0; j < attrs.getLength(); j++) {
				Node attr = attrs.item(j);
				try {
					switch(StoreAppCustomInfo.eV20ATTS.valueOf(attr.getNodeName().trim().toUpperCase())) {
					case CP:
					{
						rtn.strSCcp = attr.getNodeValue();
						break;
					}
					case DK:
						rtn.strSCdk = attr.getNodeValue();
						break;
					case MAX:
						rtn.strSCMaxAppliedTimes = attr.getNodeValue();
						break;
					default:
						// just ignore and skip it
					}
				} catch (IllegalArgumentException e2) {
					// just ignore this. 
				}
			}
		}
		
		// The map is cleared so only F19 items from this node are kept.
		rtn.ilhmItemRemainAndLimit.clear();
		nodes = ((Element) node).getElementsByTagName(eV20TAGS.F19.name());
		for (int i=0; i<nodes.getLength(); i++) {
			// The parameter is reused as the loop variable; everything that reads the promotion
			// node itself runs before this point.
			node = nodes.item(i);
			String strCode = getTagValueByTagName(eV20TAGS.PID.name(), node);
			TimeSaleStock ds = new TimeSaleStock();
			try {
				// A missing or non-numeric LQ or LC aborts this item through the catch below, so
				// it is not added to the map.
				ds.iStock = Integer.valueOf(getTagValueByTagName(eV20TAGS.LQ.name(), node));
				ds.iMaxBuy = Integer.valueOf(getTagValueByTagName(eV20TAGS.LC.name(), node));
				// Per-customer limit is capped at remaining stock, and never goes negative: stock
				// 3 with limit 5 gives limit 3; stock 0 or below gives limit 0.
				if (ds.iStock < ds.iMaxBuy) {
					if (ds.iStock > 0) {
						ds.iMaxBuy = ds.iStock;
					} else {
						ds.iMaxBuy = 0;
					}
				}
				ds.strUnit = getTagValueByTagName(eV20TAGS.UNIT.name(), node);
				// Items without a PID are dropped, and a repeated PID replaces the earlier entry.
				if (strCode.length() > 0) {
					rtn.ilhmItemRemainAndLimit.put(strCode, ds);
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return rtn;
	}

	public static CouponDetails parseBannerGetCoupon(String strValue){
		CouponDetails rtn = null;
		try {
			Document doc = getDOMParser(strValue);
			NodeList nodes = doc.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
			if (nodes.getLength() > 0) {
				// Only the first PARAM element is used. Any parse failure makes this return null.
				rtn = parseBannerGetCoupon(nodes.item(0));
			}
		} catch (Exception e) {
			// leave rtn null
		}
		return rtn;
	}

	private static CouponDetails parseBannerGetCoupon(Node node){
		return parseBannerGetCoupon(node, null);
	}

	public static CouponDetails parseBannerGetCoupon(Node node, String strImageURL){
        // A null prefix becomes empty, so the image path is just the CouponImg value.
        strImageURL = strImageURL==null? "" : strImageURL;
		CouponDetails rtn = new CouponDetails();
		rtn.strCouponType = getTagValueByTagName(eV30ACTIVITYTAGS.CouponType.name(), node);
		rtn.strImgPathName = strImageURL + getTagValueByTagName(eV30ACTIVITYTAGS.CouponImg.name(), node);
		rtn.strCouponName = getTagValueByTagName(eV30ACTIVITYTAGS.CouponTitle.name(), node);
		rtn.mCouponDetail.strSlogan = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV30ACTIVITYTAGS.CouponContent.name(), node));
		return rtn;	
	}
	
	private static CouponDetails parseConponContent(Node node){
		CouponDetails rtn = new CouponDetails();
		try {
			// IsValue is used as an index into EnumCouponKind.values(), so 0 selects the first
			// constant. Out-of-range or non-numeric values leave eCouponKind at its default.
			rtn.eCouponKind = CouponDetails.EnumCouponKind.values()[Integer.valueOf(getTagValueByTagName(eV20COUPONCONTENTTAGS.IsValue.name(), node))];
		} catch (Exception e) {
			e.printStackTrace();
		}	
		rtn.strCouponId = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponID.name(), node); 
		rtn.strCouponType = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponType.name(), node); 
		rtn.strCouponName = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponName.name(), node); 
		rtn.strIssuer = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponIssuer.name(), node); 
		rtn.strRules = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponInfo.name(), node); 
		rtn.eStatus = eCOUPONSTATE.fromString(getTagValueByTagName(eV20COUPONSTATUSQUERYTAGS.CouponState.name(), node));
		// A coupon the server reports as USED is recorded as USEDANDSERVERUPDATED, marking that
		// its used state came from the server.
		if (rtn.eStatus==eCOUPONSTATE.USED) {
			rtn.eStatus = eCOUPONSTATE.USEDANDSERVERUPDATED;
		}
		rtn.strStoreList = getTagValueByTagName(eV20COUPONCONTENTTAGS.StoreList.name(), node);
		rtn.strStorePhoneList = getTagValueByTagName(eV20COUPONCONTENTTAGS.StorePhoneList.name(), node);
		rtn.strImgPathName = getTagValueByTagName(eV20COUPONCONTENTTAGS.Img.name(), node); 
		rtn.strUsedAt = getTagValueByTagName(eV20COUPONCONTENTTAGS.UsedAt.name(), node);
		rtn.strUsedDateTime = getTagValueByTagName(eV20COUPONCONTENTTAGS.UsedDate.name(), node);
		rtn.dtTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV20COUPONCONTENTTAGS.Claim_TS.name(), node));
		rtn.eQRTextDontEncode = EnumYesNo.parse(getTagValueByTagName(eV20COUPONCONTENTTAGS.Type.name(), node));
		rtn.strQRText = getTagValueByTagName(eV20COUPONCONTENTTAGS.QRCode.name(), node);
		rtn.strQRDisplayText = getTagValueByTagName(eV20COUPONCONTENTTAGS.Display.name(), node);
	
		NodeList nodes = ((Element) node).getElementsByTagName(eV20TAGS.P.name());
		if (nodes.getLength()>0) {
			node = nodes.item(0);
			// Only the first P element is parsed. Its raw XML is kept alongside the parsed
			// promotion.
			rtn.mCouponDetail = parsePromotions(node);
			rtn.strRawXml = StoreAppUtils.DomNoteToXmlString(node);
		}
		
		// A coupon without a CouponID yields null instead of a partly filled object.
		if (rtn.strCouponId.length()>0) {
			return rtn;
		}
		return null;
	}
	   
	public static String parseVATCertResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		String rtn = "";
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("ExecuteResult");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			String errorcode = getTagValueByTagName("Result", node);
			// The company name is returned only when Result equals "success", ignoring case;
			// otherwise the result is an empty string.
			if ("success".equalsIgnoreCase(errorcode)) {
				rtn = getTagValueByTagName("CONAME", node);
			}
		}
		return rtn;
	}

	public static String parseCouponQRCodeResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		String rtn = "";
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("EncodeString");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			// The element text is Base64-decoded and then AES-decrypted. If decryption returns
			// null, the result is an empty string.
			final byte rawbytes[] = Base64.decode(getTagValue(node), Base64.DEFAULT);
			byte []codebytes = StoreAppUtils.DecryptAES(rawbytes);
			if (codebytes!=null) {
				// The decrypted bytes are decoded with the platform default charset.
				rtn = new String(codebytes);
			}
		}
		return rtn;
	}

	public static StoreAppStoreInfo parseQueryMainCompanyInfoResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("Mstore");
		StoreAppStoreInfo info = new StoreAppStoreInfo();
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			info.strName = getTagValueByTagName("bn", node);
			info.strHQName = getTagValueByTagName("n", node);
			// The same "s" value fills both the HQ and the store SIP account.
			info.strHQsipAccount = getTagValueByTagName("s", node);
			info.strSipAccount = getTagValueByTagName("s", node);
			info.iErrorcode = 0;
		} else {
			try {
				// With no Mstore element, the ErrorCode value anywhere in the document is
				// reported. A missing or non-numeric code becomes -1.
				info.iErrorcode = Integer.valueOf(getTagValueByTagName("ErrorCode", doc));
			} catch (NumberFormatException e) {
				info.iErrorcode = -1;
			}
		}
		return info;
	}


	public static StoreAppVIPUserInfo parseQueryVIPInfoResult(final String strValue) {
		// Everything before the XML declaration is discarded. If "<?" is absent, indexOf returns
		// -1 and substring throws, which this method does not catch.
		String strXML = strValue.substring(strValue.indexOf("<?"));
		StoreAppVIPUserInfo rtn = null;
		try {
			Document doc = getDOMParser(strXML);
			NodeList nodes = doc.getElementsByTagName("MemberInfo");
			if (nodes.getLength() <= 0) {
				return rtn;
			} else {
				rtn = new StoreAppVIPUserInfo();
			}
			Node node = nodes.item(0);


            rtn.strVIPId = getTagValueByTagName("MemberID", node);
            // A MemberInfo without a MemberID counts as no member.
            if (rtn.strVIPId.length() == 0) {
                return null;
            }

			try {
				rtn.iLevel = Integer.valueOf(getTagValueByTagName("Level", node));
			} catch (Exception e) {
				rtn.iLevel = 0;
			}
			rtn.strLevel = getTagValueByTagName("LevelName", node);
			rtn.strRegion = getTagValueByTagName("Region", node);
			rtn.strRegionId = getTagValueByTagName("CenterMobile", node);
			rtn.strArea = getTagValueByTagName("Area", node);
			rtn.strName = getTagValueByTagName("name", node);
			rtn.eGender = EnumGender.parse(getTagValueByTagName("sex", node));
			rtn.strEmail = getTagValueByTagName("email", node);
			rtn.strMobile = getTagValueByTagName("mobile", node);
			rtn.strVIPCardSN = getTagValueByTagName("CardID", node);
			rtn.strAddress = getTagValueByTagName("address", node);
			try {
				rtn.dTotalBonus = Double.valueOf(getTagValueByTagName("Bonus", node));
			} catch (Exception e) {
				rtn.dTotalBonus = 0.0;
			}
			try {
				rtn.dTotalSpend = Double.valueOf(getTagValueByTagName("Total", node));
			} catch (Exception e) {
				rtn.dTotalSpend = 0.0;
			}
			rtn.cBirthday = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("birthday", node));
			
			rtn.dtValid.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("endtime", node));
			// eValid is set last, so it is YES only when every step above finished without
			// throwing. If a later step fails, the catch still returns a partly filled object.
			rtn.eValid = EnumYesNo.YES;
		} catch (Exception e) {
			
		}
		
		return rtn;
	}
	
	public static UBNInfo parseQueryUBNInfoResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		UBNInfo rtn = null;
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("companyInfo");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			String errorcode = getTagValueByTagName("Result", node);
			// Result must equal "success", ignoring case; otherwise the result is null.
			if ("success".equalsIgnoreCase(errorcode)) {
				rtn = new UBNInfo();
				rtn.strName = getTagValueByTagName("companyName", node);
				rtn.strUBN = getTagValueByTagName("companyId", node);
				rtn.strEmailDomain = getTagValueByTagName("domain", node);
				rtn.strIconPathName = getTagValueByTagName("companyIcon", node);
				try {
					// An unknown or missing loginType leaves eRegMode unset.
					rtn.eRegMode = Enum.valueOf(EnumAccountSyncType.class, getTagValueByTagName("loginType", node).toUpperCase());
				} catch (Exception e) {
					// just ignore, don't take care.
				}
			}
		}
		return rtn;
	}

}
