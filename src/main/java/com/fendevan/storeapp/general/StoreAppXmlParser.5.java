package com.fendevan.storeapp.general;
import com.fendevan.storeapp.general.datastructure.AmstMainBanner;
import com.fendevan.storeapp.general.datastructure.AmstMainData;
import com.fendevan.storeapp.general.datastructure.EnumActionType;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.PromotionCellData;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.TimeSaleInfo;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers that turn server XML responses into app data objects. Every parse method builds a
 * fresh DOM from the given string.
 */
public class StoreAppXmlParser {
	
	public static StoreAppGeneralUserInfo parseOAuthContact(Node n) {
		StoreAppGeneralUserInfo o = new StoreAppGeneralUserInfo();
		
		String strProvider = getTagValueByTagName("type", n);
		
		try {
			// If UTF-8 decoding is unsupported, the name falls back to empty, and for GOOGLE it is
			// then replaced by the email.
			o.strName = URLDecoder.decode(getTagValueByTagName("name", n), "utf-8");
		} catch (UnsupportedEncodingException e) {
			o.strName = "";
		}
		
		if ("GOOGLE".equalsIgnoreCase(strProvider)) {
			// Gmail addresses are stored lower-cased, so the same account compares equal
			// regardless of the case the server returns.
			o.setContactMethod(EnumContactMethod.GMAIL, getTagValueByTagName("email", n).toLowerCase());
			
			// When the provider sends no display name, the lower-cased email becomes the name.
			if (o.strName.length() == 0) {
				o.strName = o.getContactMethod(EnumContactMethod.GMAIL);
			}
		} else if ("FACEBOOK".equalsIgnoreCase(strProvider)) {
			o.setContactMethod(EnumContactMethod.FB, getTagValueByTagName("id", n));
			// getElementsByTagName matches all descendants of this user node, not only its direct
			// children.
			NodeList nlGet = ((Element)n).getElementsByTagName(StoreAppCustomInfo.eV30STORESEARCHTAGS.SimpleData.name());
			for (int i = 0; i < nlGet.getLength(); i++) {
				Node ni = nlGet.item(i);
				NamedNodeMap nnClassic = ni.getAttributes();
			   	 
				if (nnClassic.getLength() > 0) {
					String strAttrName = "";
			   		// The icon URL is taken only when the "name" attribute naming iconUrl is
			   		// visited before the "value" attribute in this map's iteration order. If
			   		// "value" comes first, strIconUrl is left unset.
			   		for (int j = 0; j < nnClassic.getLength(); j++) {
			   			Node nj = nnClassic.item(j);
			   			
			   			if ("name".equalsIgnoreCase(nj.getNodeName())) {
			   				strAttrName =  nj.getNodeValue();
			   			}
			   			
			   			if (StoreAppCustomInfo.eV30OAUTHRESULTTAGS.iconUrl.name().equalsIgnoreCase(strAttrName) && "value".equalsIgnoreCase(nj.getNodeName())) {
			   				o.strIconUrl = nj.getNodeValue();
			   			}
			   		}
				}
			}
		} else if ("DMT".equalsIgnoreCase(strProvider)) {
			// For DMT the id is used as the display name and overwrites any decoded name.
			o.addEmail(getTagValueByTagName("email", n));
			o.strName = getTagValueByTagName("id", n);
		}
		
		return o;
	}
	
	/**
	 * Returns an empty list, never null, when there are no user elements.
	 */
	public static ArrayList<StoreAppGeneralUserInfo> parseOAuthContacts(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName("user");
		
		ArrayList<StoreAppGeneralUserInfo> al = new ArrayList<StoreAppGeneralUserInfo>();
		
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				al.add(parseOAuthContact(n));
			}
		}
		
		return al;
	}
	
	public static StoreAppGeneralUserInfo parseOAuthUserInfo(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName(StoreAppCustomInfo.eV30OAUTHRESULTTAGS.result.name());
		
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			
			// The contact is parsed only when the first result element carries code 200. Any other
			// code, or no result element at all, yields null.
			if (getTagValueByTagName(StoreAppCustomInfo.eV30OAUTHRESULTTAGS.code.name(), n).equalsIgnoreCase("200")) {
				return parseOAuthContact(n);
			}
		}
		
		return null;
	}
	
	public static StoreAppCustomInfo.eACCOUNTSYNCERRORCODE parseAccountSyncResult(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName("Reason");
		
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			
			try {
				// A Reason text that matches no eACCOUNTSYNCERRORCODE constant maps to FAIL, the
				// same as a missing Reason element.
				return StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.valueOf(StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.class, getTagValue(n));
			} catch (IllegalArgumentException e) {
				return StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.FAIL;
			}
		}
		
		return StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.FAIL;
	}
	
	/**
	 * Parses the main-screen document. Only the first J element is read, but every PromoList and M
	 * under it is collected.
	 */
	public static AmstMainData parseAmstMainDataXml(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nlGet = doc.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.J.name());
		
		if (nlGet.getLength() > 0) {
			Node n = nlGet.item(0);
			Element e = (Element)n;
			
			AmstMainData o = new AmstMainData();
			
			NodeList nlPromoList = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.PromoList.name());
			
			for (int i = 0; i < nlPromoList.getLength(); i++) {
				Node nPromoList = nlPromoList.item(i);
				
				String strImgPath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.imgpath.name(), nPromoList);
				
				NodeList nlPromo = ((Element)nPromoList).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.Promo.name());
				
				for (int j = 0; j < nlPromo.getLength(); j++) {
					Node nPromo = nlPromo.item(j);
					
					TimeSaleInfo i664Promo = new TimeSaleInfo();
					i664Promo.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.PROMOS_AId.name(), nPromo);
					// The image path is the list's imgpath attribute with the IMG text appended
					// directly, with no separator added. For example, "img/" and "p1.png" give
					// "img/p1.png".
					i664Promo.strImagePathName = strImgPath + getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.IMG.name(), nPromo);
					i664Promo.dtDuration.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV31TIMESALETAGS.TFD.name(), nPromo));
					i664Promo.dtDuration.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV31TIMESALETAGS.TED.name(), nPromo));
					// The promo map is keyed by the numeric value of PROMOS_AId. A non-numeric
					// title throws NumberFormatException out of this method, and nothing else gets
					// parsed. A later Promo with the same id replaces an earlier one.
					o.ilhmTimeSaleHashMap.put(Integer.valueOf(i664Promo.strTitle), i664Promo);
				}
			}
			
			NodeList nlMTag = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.M.name());
			
			for (int i = 0; i < nlMTag.getLength(); i++) {
				Node nMTag = nlMTag.item(i);
				
				AmstMainData.Announcement oAnnouncement = o.new Announcement();
				oAnnouncement.str = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TXT.name(), nMTag);
				oAnnouncement.startEndDateTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TFD.name(), nMTag));
				oAnnouncement.startEndDateTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TED.name(), nMTag));
				
				o.alAnnouncement.add(oAnnouncement);
			}
			
			o.strSuggestAmstURL = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.FBLNK.name(), n);
			
			// Only the first BG element supplies banners and their shared BPath. All of its B
			// descendants become banners.
			NodeList nlBTagParent = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.BG.name());
			if (nlBTagParent.getLength() > 0) {
				Node nBTagParent = nlBTagParent.item(0);
				
				String strImagePath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.BPath.name(), nBTagParent);
				
				try {
					// An unknown or missing move attribute falls back to polling.
					o.eViewPageType = Enum.valueOf(AmstMainData.EnumViewPagerMoveType.class, getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.move.name(), nBTagParent));	
				} catch (IllegalArgumentException iae) {
					o.eViewPageType = AmstMainData.EnumViewPagerMoveType.polling;
				}
				
				NodeList nlBTag = ((Element)nBTagParent).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.B.name());
				
				for (int i = 0; i < nlBTag.getLength(); i++) {
					Node nB = nlBTag.item(i);
					
					AmstMainBanner i664MainBanner = parseBTag(nB, strImagePath);
					// Banners are keyed by their AID, so a later B with the same action ID
					// replaces the earlier banner in the map.
					o.ilhmAmstMainBanner.put(i664MainBanner.strActionID, i664MainBanner);
				}
			}
			
			if (Boolean.TRUE) {
				NodeList nlLVTag = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.LV.name());
				
				if (nlLVTag.getLength() > 0) {
					ArrayList<PromotionCellData> alAmstPromoList = o.alAmstPromoList;
					// The promo list is rebuilt from scratch, and only from the first LV element.
					// Any later LV elements are not read.
					alAmstPromoList.clear();
					
					Node nLVTag = nlLVTag.item(0);
					
					String strImagePath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.imgpath.name(), nLVTag);
					
					NodeList nlCELL = ((Element)nLVTag).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.CELL.name());
					
					for (int i = 0; i < nlCELL.getLength(); i++) {
						Node nCELL = nlCELL.item(i);
						
						PromotionCellData celData = new PromotionCellData();
						
						try {
							// An unknown or missing TYPE leaves eType at whatever
							// PromotionCellData sets by default.
							celData.eType = Enum.valueOf(PromotionCellData.CELLTYPE.class, getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TYPE.name(), nCELL));	
						} catch (IllegalArgumentException iae) {	
						}
						
						ArrayList<PromoListElement> alElems = celData.alElems;
						alElems.clear();
						
						NodeList nlElems = ((Element)nCELL).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ELEM.name());
						
						for (int j = 0; j < nlElems.getLength(); j++) {
							Node nElems = nlElems.item(j);
							
							alElems.add(parseIM(nElems, strImagePath));
						}
						
						alAmstPromoList.add(celData);
					}
				}
			}
			
			
			return o;
		}
		
		// Null means the document has no J element. Callers must check for it.
		return null;
	}
	
	public static AmstMainBanner parseAmstPointCardXml(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nlGet = doc.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.J.name());
		
		if (nlGet.getLength() > 0) {
			Node n = nlGet.item(0);
			Element e = (Element)n;
			
			NodeList nlBTagParent = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.BG.name());
			
			if (nlBTagParent.getLength() > 0) {
				Node nBTagParent = nlBTagParent.item(0);
				
				String strImagePath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.BPath.name(), nBTagParent);
				
				NodeList nlBTag = ((Element)nBTagParent).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.B.name());
				
				if (nlBTag.getLength() > 0) {
					// A point card comes from the first B under the first BG only. Null is
					// returned if any level is absent.
					return parseBTag(nlBTag.item(0), strImagePath);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds one banner from a B element. strImagePath is the prefix shared by every banner under
	 * the same BG and is stored as-is.
	 */
	public static AmstMainBanner parseBTag(Node nBTag, String strImagePath) {
		AmstMainBanner i664MainBanner = new AmstMainBanner();
		i664MainBanner.strImagePath = strImagePath;
		
		try {
			// An unknown action attribute maps to NONE. NONE then takes the chain-store branch
			// below, since it is neither img nor any of the named types.
			i664MainBanner.eActionType = EnumActionType.valueOf(EnumActionType.class, getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.action.name(), nBTag));
		} catch (IllegalArgumentException iae) {
			i664MainBanner.eActionType = EnumActionType.NONE;
		}
		
		i664MainBanner.strActionID = getTagValueByTagName("AID", nBTag);
		i664MainBanner.startEndDateTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("AFD", nBTag));
		i664MainBanner.startEndDateTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("AED", nBTag));
		
		// Which child tags are read depends entirely on the action type, so eActionType must be
		// resolved before this point.
		if (i664MainBanner.eActionType == EnumActionType.youtube || i664MainBanner.eActionType == EnumActionType.webview || i664MainBanner.eActionType == EnumActionType.facebook) {
			i664MainBanner.strActionURL = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.URL.name(), nBTag);
			i664MainBanner.strImageFileName = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.IMG.name(), nBTag);
		} else if (i664MainBanner.eActionType == EnumActionType.reward) {
			i664MainBanner.strTitle = getTagValueByTagName("TXT", nBTag);
			// A reward banner parsed here always starts in the DOWNLOADED state.
			i664MainBanner.ePointCardStatus = StoreAppCustomInfo.eCOUPONSTATE.DOWNLOADED;
			i664MainBanner.strImageFileName = getTagValueByTagName("IMG", nBTag);
			i664MainBanner.strPointCardTitle = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.RewardTitle.name(), nBTag);
			i664MainBanner.eCANCONVERTTOCOUPON = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.ReConvertible.name(), nBTag));
			
			try {
			// An unrecognised RewardType defaults to LD.
			i664MainBanner.ePointCardType = Enum.valueOf(AmstMainBanner.EnumPointCardType.class, getTagValueByTagName("RewardType", nBTag));	
			} catch (IllegalArgumentException iae) {	
				i664MainBanner.ePointCardType = AmstMainBanner.EnumPointCardType.LD;
			}
			
			i664MainBanner.strPointCardDesc = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.RewardTxt.name(), nBTag);
			try {
				// A missing or non-numeric total makes the card total 0 instead of aborting the
				// parse.
				i664MainBanner.iTotalPointCardPoints = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.TotalRewardPoints.name(), nBTag));
			} catch (NumberFormatException nfe) {
				i664MainBanner.iTotalPointCardPoints = 0;
			}
			i664MainBanner.cPointCardLotteryDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("LuckyDrawTime", nBTag));
			
			i664MainBanner.strPointCardActionType = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.ActionType.name(), nBTag);
			i664MainBanner.strPointCardActionName = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.ActionName.name(), nBTag);
			i664MainBanner.strPointCardCouponType = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.CouponType.name(), nBTag);
			
			NodeList nlSGsParent = ((Element)nBTag).getElementsByTagName(StoreAppCustomInfo.eV30REWARDTAGS.StoreGroup.name());
			
			for (int i = 0; i < nlSGsParent.getLength(); i++) {
				Node nSGsParent = nlSGsParent.item(i);
				
				// iVP stays 0 when the points text is not a number.
				int iVP = 0;
				try {
					iVP = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.VaildRewardPoints.name(), nBTag));
				} catch (NumberFormatException nfe) {
					// Ignore.
				}
				
				// Store groups are keyed by their position in the document: 0 for the first
				// StoreGroup, 1 for the next, and so on. An existing list under that key is
				// extended rather than replaced.
				ArrayList<StoreAppStoreInfo> alSG = i664MainBanner.ilhmPointCardStoreGroup.get(i);
				if (alSG == null) {
					alSG = new ArrayList<StoreAppStoreInfo>();
					i664MainBanner.ilhmPointCardStoreGroup.put(i, alSG);
				}
			
				NodeList nlSGs = ((Element)nSGsParent).getElementsByTagName(StoreAppCustomInfo.eV30REWARDTAGS.StoreInfo.name());
				
				for (int j = 0; j < nlSGs.getLength(); j++) {
					Node nSGs = nlSGs.item(j);
					
					StoreAppStoreInfo o = new StoreAppStoreInfo();
					o.strName = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.StoreName.name(), nSGs);
					o.strSipAccount = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.StorePhoneNumber.name(), nSGs);
					// The store's phone number doubles as its SIP account.
					o.strPhone = o.strSipAccount;
					
					alSG.add(o);
				}
				
				// alGroupValidPoints and alGroupPoints each get exactly one entry per StoreGroup,
				// so both stay index-aligned with the ilhmPointCardStoreGroup keys.
				i664MainBanner.alGroupValidPoints.add(iVP);
				// Every group's point count starts at 0 here. Only the valid-points threshold
				// comes from the XML.
				i664MainBanner.alGroupPoints.add(0);
			}
		} else if (i664MainBanner.eActionType == EnumActionType.couponList || i664MainBanner.eActionType == EnumActionType.coupon) {
			i664MainBanner.strImageFileName = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ActionBanner.name(), nBTag);
			i664MainBanner.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ActionTitle.name(), nBTag);
			i664MainBanner.strDesc = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ActionContent.name(), nBTag);
			
			NodeList nlGet2 = ((Element)nBTag).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.CouponItem.name());
			if (nlGet2.getLength() > 0) {
				for (int i = 0; i < nlGet2.getLength(); i++) {
					Node n2 = nlGet2.item(i);
					// Each coupon receives the banner's image path, which is the BPath set at the
					// start of this method.
					i664MainBanner.alCouponList.add(parseBannerGetCoupon(n2, i664MainBanner.strImagePath));
				}
			}
		} else {
			if (i664MainBanner.eActionType == EnumActionType.img) {
				i664MainBanner.strImageFileName = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.IMG.name(), nBTag);
			} else {
				Element e = (Element)nBTag;
				NodeList nlListItem = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ListItem.name());
				
				if (nlListItem.getLength() > 0) {
					Node nListItem = nlListItem.item(0);
					
					// Only the first ListItem supplies the chain-list banner image and page title.
					i664MainBanner.strImageFileName = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.StoreBanner.name(), nListItem);
					i664MainBanner.strChainListPageTitle = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.PagingTitle.name(), nListItem);
				}
				
				// SubItem is searched across the whole B element, so it is not limited to the
				// first ListItem.
				NodeList nlChainStores = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.SubItem.name());
				
				for (int i = 0; i < nlChainStores.getLength(); i++) {
					Node nChainStores = nlChainStores.item(i);
					StoreAppStoreInfo o = new StoreAppStoreInfo();
					o.strName = getTagValueByTagName("StoreName", nChainStores);
					o.strSipAccount = getTagValueByTagName("StorePhone", nChainStores);
					o.strPhone = o.strSipAccount;
					o.strAddress = getTagValueByTagName("Address", nChainStores);
					
					i664MainBanner.alChainStores.add(o);	
				}
			}
		}
		
		return i664MainBanner;
	}
	
	/**
	 * Returns the text of the first ReceiptSN element, or an empty string when there is none.
	 */
	public static String parseLotteryResponseXml(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName("ReceiptSN");
		
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			return getTagValue(n);
		}
		
		return "";
	}
	
	/**
	 * Returns the text of the first IOSV element, or an empty string when there is none.
	 */
	public static String parseGetAppVersionResponseXml(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName("IOSV");
		
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			return getTagValue(n);
		}
		
		return "";
	}
}
