/*
 * Turns XML responses from the app's servers into the app's data objects: store lists, menus and
 * options, coupons, promotions, group invites and messages, member and VIP records, bookings,
 * banners and route points. Most public methods take the raw response string and build a DOM
 * Document with getDOMParser. They find elements with getElementsByTagName and read text and
 * attributes through getTagValue, getTagValueByTagName and getAttrValueByAttrName, which give ""
 * instead of null for anything missing. Several string methods only find the first container
 * element and pass it to a Node overload, so one node parser serves both standalone and nested
 * responses. Some methods fill caller-owned maps or objects instead of returning new ones. Number
 * parse failures are mostly caught per field, so a bad value keeps that field's default.
 */
package com.fendevan.storeapp.general;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Base64;

import com.fendevan.storeapp.general.datastructure.AcerCDPaySOAPResponse;
import com.fendevan.storeapp.general.datastructure.AmstMainBanner;
import com.fendevan.storeapp.general.datastructure.AmstMainData;
import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.DMData;
import com.fendevan.storeapp.general.datastructure.EnumAccountSyncType;
import com.fendevan.storeapp.general.datastructure.EnumActionType;
import com.fendevan.storeapp.general.datastructure.EnumCompensate;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumOrderType;
import com.fendevan.storeapp.general.datastructure.EnumStoreBillingType;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupInviteAck;
import com.fendevan.storeapp.general.datastructure.GroupInviteInfo;
import com.fendevan.storeapp.general.datastructure.GroupMessage;
import com.fendevan.storeapp.general.datastructure.ImageUrlData;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Minus4ShopData;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PointsHistory;
import com.fendevan.storeapp.general.datastructure.PromoListElement.ELEMACTION;
import com.fendevan.storeapp.general.datastructure.PromoListElement;
import com.fendevan.storeapp.general.datastructure.PromotionCellData;
import com.fendevan.storeapp.general.datastructure.StoreAppAnnouncement;
import com.fendevan.storeapp.general.datastructure.StoreAppBookingStatus;
import com.fendevan.storeapp.general.datastructure.StoreAppBrandInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eCOUPONSTATE;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV17GROUPINVITEACKTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV17GROUPMESSAGETAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20CHAINSTORETAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20COUPONCONTENTTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20DMTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20MENUITEMTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV20TAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30ACTIVITYTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30FMTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30MENUINFOTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV30STORESEARCHTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV31BOOKINGTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV31TIMESALETAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppHtmlDesc.EnumDataType;
import com.fendevan.storeapp.general.datastructure.StoreAppHtmlDesc;
import com.fendevan.storeapp.general.datastructure.StoreAppInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppItemRating;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppQuestionnaire;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTopic;
import com.fendevan.storeapp.general.datastructure.StoreAppTrackingItem;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreSearchResults;
import com.fendevan.storeapp.general.datastructure.TimeSaleCell;
import com.fendevan.storeapp.general.datastructure.TimeSaleInfo;
import com.fendevan.storeapp.general.datastructure.TimeSaleStock;
import com.fendevan.storeapp.general.datastructure.UBNInfo;
import com.fendevan.storeapp.general.datastructure.V20Promotion;
import com.fendevan.storeapp.general.datastructure.VIPLevelInfo;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static and every parse builds its own Document and date formatters, so nothing
 * is carried from one call to the next inside this class.
 */
public class StoreAppXmlParser {
    public static final String STR_POINTSROUTEPROVIDER = "googlemapweb";

    @SuppressWarnings("unused")
    private static final String TAG = "StoreAppXmlParser";

    /**
     * Returns the trimmed text of the first Result element anywhere in the document, or "" when
     * there is none; the element name is matched exactly and case-sensitively because
     * getElementsByTagName is used here rather than getTagValueByTagName.
     */
    public static String parseRegisterResult(String xml) throws SAXException, XmlPullParserException, IOException, DOMException {
    	Document doc = getDOMParser(xml);
    	NodeList nl = doc.getElementsByTagName("Result");
    	
    	if(nl.getLength() > 0) return StoreAppXmlParser.getTagValue(nl.item(0));
    	else return "";
    }
	/**
	 * Shared entry point for every string parser in this class. Malformed XML comes out as
	 * SAXException; only a failure to create the builder is caught, and then null is returned.
	 */
	public static Document getDOMParser(final String xml) throws SAXException, DOMException, IOException {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved where the parser allows turning them off
		try {
			// The features are set on the factory before newDocumentBuilder is called, since a
			// builder takes the factory's settings at the moment it is created.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The string is turned into bytes with the platform default charset before parsing.
			doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			// normalize merges adjacent text nodes, which getTagValue depends on because it
			// returns only the first text child of an element; a value split over several text
			// nodes could otherwise come back cut short.
			doc.getDocumentElement().normalize();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			doc = null;
		}
		return doc;
	}

    /**
     * Builds a menu item from one item node; every value is found by recursive, case-insensitive
     * tag search under the node. Prices, promotion dates and the option list come from comma
     * separated tags whose entries are paired by position.
     */
    public static StoreAppMenuItem parseMenuItem(final Node node) {
        StoreAppMenuItem menuitem = new StoreAppMenuItem();
        int i, isize;
        String[] arTmpCost, arStr;

        menuitem.strItemId = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Id.name(), node);
        menuitem.strCategory = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Category.name(), node);
        menuitem.strName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Name.name(), node);
        menuitem.strImagePathName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Img.name(), node);
        menuitem.strImageBigPathName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.ImageBig.name(), node);
        menuitem.strHtmlDesc = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.DescDetail.name(), node);

        // Handles a description whose text itself starts with the CDATA marker: substring(9,
        // length - 3) drops the 9-character opener and the 3-character closer. A real CDATA
        // section would not reach here, because getTagValue returns only TEXT_NODE children.
        if(menuitem.strHtmlDesc.startsWith("<![CDATA[")) menuitem.strHtmlDesc = menuitem.strHtmlDesc.substring(9, menuitem.strHtmlDesc.length() - 3);
        // Every "../" in the HTML is replaced with the menu image base URL from StoreAppConfig.
        menuitem.strHtmlDesc = menuitem.strHtmlDesc.replace("../", StoreAppConfig.getMenuImageURL(""));
        menuitem.strDescription = StoreAppUtils.replaceMacCRToLF(StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.MenuDescription.name(), node));

        // The pattern expects dash-separated year, month and day, a space, then colon-separated
        // hours, minutes and seconds; both calendars start at the server-corrected current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calPromStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
        Calendar calPromEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
        try {
        	// Both dates share one try, so a bad start date also skips the end date, and any
        	// calendar that was not set stays at the server-corrected now.
        	calPromStartDateTime.setTime(sdf.parse(StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.PromoteStartDate.name(), node)));
        	calPromEndDateTime.setTime(sdf.parse(StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.PromoteEndDate.name(), node)));
        } catch (ParseException pe) {
            // missing or malformed dates keep the current time
        }

        Double dbItemPrice = 0.0d, dbItemPromodPrice = 0.0d;
        String strItemPrice = "", strItemPromotionPrice = "";
        strItemPrice = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Price.name(), node);
        strItemPromotionPrice = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.PromotePrice.name(), node);

        // prices are either a plain number or a comma separated list of "key$price" entries
        try {
            // Example: "L$50,M$60" splits into two entries; each goes into ilhmPrize keyed by the
            // whole entry text ("L$50" to 50.0, "M$60" to 60.0), and dbItemPrice ends as 60.0, the
            // last entry's price. A plain "50" skips the map and sets dbItemPrice to 50.0.
            if(strItemPrice!= null && strItemPrice.length() > 0) {
    			menuitem.ilhmPrize.clear();
    			arStr = strItemPrice.contains(",") ? strItemPrice.split(","):new String[] {strItemPrice};
            	for(String strTmpPrice:arStr) {
            		if (strTmpPrice.contains("$")) {
                		dbItemPrice = Double.parseDouble(strTmpPrice.split("\\$")[1]);
                		menuitem.ilhmPrize.put(strTmpPrice,dbItemPrice);
            		} else dbItemPrice = Double.parseDouble(strItemPrice);
            	}
            }
            // Promotion entries are keyed by the text before "$", and an empty key is stored as
            // "0": "$45" gives "0" to 45.0 and "A$40" gives "A" to 40.0.
            if (strItemPromotionPrice!= null && strItemPromotionPrice.length() > 0) {
    			menuitem.ilhmPromotePrize.clear();
    			arStr = strItemPromotionPrice.contains(",") ? strItemPromotionPrice.split(","):new String[] {strItemPromotionPrice};
            	for(String strTmpPrice:arStr) {
            		if (strTmpPrice.contains("$")) {
            			arTmpCost = strTmpPrice.split("\\$");
                		dbItemPromodPrice = Double.parseDouble(arTmpCost[1]);
                		if(arTmpCost[0].length() == 0) menuitem.ilhmPromotePrize.put("0",dbItemPromodPrice);
                		else menuitem.ilhmPromotePrize.put(arTmpCost[0],dbItemPromodPrice);
            		} else dbItemPromodPrice = Double.parseDouble(strItemPromotionPrice);
            	}
            }
            dbItemPromodPrice = Double.parseDouble(strItemPromotionPrice);
	    } catch (final NumberFormatException nfe) {
	    	// Any NumberFormatException in the block lands here and stores the promotion price
	    	// reached so far, 0.0 if none was parsed, under key "0".
	    	menuitem.ilhmPromotePrize.put("0",dbItemPromodPrice);
        }

        // one option per entry of Option1, with id from Sn and image from Img
        String[] arstrOptName = StoreAppXmlParser.getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Option1.name(), node).split(",");
        if(arstrOptName!=null && arstrOptName.length>0){
            // Sn supplies the option ids and Img the option images, both comma separated; Img is
            // the same tag already read above as the item's own image.
            String[] arstrOptId = getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Sn.name(), node).split(",");
            String[] arstrOptImg = getTagValueByTagName(StoreAppCustomInfo.eV20MENUITEMTAGS.Img.name(), node).split(",");

            // Options are paired by index, and only as many as both names and ids allow. The image
            // list is read at the same index; options beyond it keep the default image path.
            isize = Math.min(arstrOptName.length, arstrOptId.length);
            // Example: Option1 "S,M,L" with Sn "1,2" gives two options, ids 1 and 2 named S and M,
            // and L is dropped. An empty Option1 and Sn still split into one empty string each,
            // giving one option with empty id and name.
            for (i=0; i < isize; i++) {
                StoreAppMenuItemOption menuOption = new StoreAppMenuItemOption();
                menuOption.strOptionId = arstrOptId[i];
                if (i < arstrOptImg.length) menuOption.strImagePathName = arstrOptImg[i];
                menuOption.strOptionName = arstrOptName[i];
                // dbItemPrice holds the last value parsed by the normal price loop.
                menuOption.ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.NORMAL, dbItemPrice);
                // Every option gets the same normal price, promotion price and promotion window;
                // the per-entry prices kept in the item's price maps are not copied into options.
                menuOption.ilhmDPrize.put(StoreAppMenuItemOption.EnumPrizeType.PROMOTION,dbItemPromodPrice);
                menuOption.dtPromoDate.dtStartDateTime = calPromStartDateTime;
                menuOption.dtPromoDate.dtEndDateTime = calPromEndDateTime;
                menuitem.ilhmSubItems.put(menuOption.strOptionId, menuOption);
            }
        }
        return menuitem;
    }

	/**
	 * Loads a full menu response into ci in passes whose order matters: plain options (T) first,
	 * then option groups (TG) that link to those options by id, then categories (SG), then items
	 * (MP) whose sizes link to the groups, and finally categories with no items are dropped.
	 * ci.ilhmOptions is cleared at the start and is the lookup table for the later passes.
	 */
	public static void parseMenuItem30(StoreAppCustomInfo ci, Node nodeResult) {
		// MPath on the result node is the directory prefix for every PN and HPG image; when it is
		// empty no item images are recorded.
		String strOptionPathName = getAttrValueByAttrName("MPath", nodeResult);

		ci.ilhmOptions.clear();
		Element eOptionList = (Element) nodeResult;
		// getElementsByTagName matches exact names at any depth, so "T" does not pick up TG or
		// other tags that merely start with T.
		NodeList nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.T.name());
		for (int i = 0; i < nlOptionItem.getLength(); i++) {
			Node nodeItem = nlOptionItem.item(i);
			StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
			mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItem);
			mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);
			try {
				// A T option has one price P, used as both its normal and its promotion price; a
				// non-numeric P leaves the price map untouched.
				Double d = Double.valueOf(getTagValueByTagName(eV30MENUINFOTAGS.P.name(), nodeItem));
				mio.ilhmDPrize.put(EnumPrizeType.NORMAL, d);
				mio.ilhmDPrize.put(EnumPrizeType.PROMOTION, d);
			} catch (NumberFormatException e) {}
			ci.ilhmOptions.put(mio.strOptionId, mio);
		}

		eOptionList = (Element) nodeResult;
		// Only the first TGS container is read; its TG children become group options.
		nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.TGS.name());
		if (nlOptionItem.getLength() > 0) {
			eOptionList = (Element) nlOptionItem.item(0);
			nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.TG.name());
			for (int j = 0; j < nlOptionItem.getLength(); j++) {
				Node nodeItem = nlOptionItem.item(j);
				StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
				mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItem);
				mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);
				try {
					// A missing or non-numeric CN keeps iChooseAtLeast at its default.
					mio.iChooseAtLeast = Integer.valueOf(getTagValueByTagName(eV30MENUINFOTAGS.CN.name(), nodeItem));
				} catch (NumberFormatException e) {}

				// IDS lists member option ids, e.g. "3,7": options 3 and 7 from the T pass are
				// added as this group's sub-options and get this group's id as their upper-layer
				// id. Ids not in ci.ilhmOptions are skipped, which is why the T pass must run
				// first.
				String strTGS = getTagValueByTagName(eV30MENUINFOTAGS.IDS.name(), nodeItem);
				if (strTGS.length() > 0) {
					String[] strTGIDs = strTGS.split(",");
					for (String strTGID : strTGIDs) {
						StoreAppMenuItemOption mio2 = ci.ilhmOptions.get(strTGID);
						if (mio2 != null) {
							mio2.strUpperLayerId = mio.strOptionId;
							mio.alSubOptions.add(mio2);
						}
					}
				}

				// Groups share ci.ilhmOptions with plain options, so sizes in the MP pass can find
				// them by id.
				ci.ilhmOptions.put(mio.strOptionId, mio);
			}
		}

		eOptionList = (Element) nodeResult;
		nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.SG.name());
		if (nlOptionItem.getLength() > 0) {
			eOptionList = (Element) nlOptionItem.item(0);
			// SPath on the SG element is the directory prefix for category images; a category gets
			// an image only when both SPath and its PG value are non-empty.
			String strImageDir = getAttrValueByAttrName("SPath", (Node) eOptionList);
			// The category map is cleared only when an SG element is present; without one, earlier
			// categories stay.
			ci.ilhmMenuItemCategory.clear();
			nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.S.name());
			for (int k = 0; k < nlOptionItem.getLength(); k++) {
				Node nodeItem = nlOptionItem.item(k);
				StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
				mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItem);
				mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);
				String strPathGroup = getTagValueByTagName(eV30MENUINFOTAGS.PG.name(), nodeItem);
				if (strPathGroup.length() != 0 && strImageDir.length() > 0) {
					mio.strImagePathName = strImageDir + getTagValueByTagName(eV30MENUINFOTAGS.PG.name(), nodeItem);
				}
				ci.ilhmMenuItemCategory.put(mio.strOptionId, mio);
			}
		}

		eOptionList = (Element) nodeResult;
		// Each MP element is one menu item; items are grouped under their category id S in
		// ci.ilhmMenuItems.
		nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.MPG.name());
		if (nlOptionItem.getLength() > 0) {
			eOptionList = (Element) nlOptionItem.item(0);
			nlOptionItem = eOptionList.getElementsByTagName(eV30MENUINFOTAGS.MP.name());
			for (int k = 0; k < nlOptionItem.getLength(); k++) {

				Node nodeItem = nlOptionItem.item(k);
				StoreAppMenuItem mi = new StoreAppMenuItem();
				mi.strItemId = getTagValueByTagName(eV30MENUINFOTAGS.PID.name(), nodeItem);
				mi.strCategory = getTagValueByTagName(eV30MENUINFOTAGS.S.name(), nodeItem);
				mi.strName = getTagValueByTagName(eV30MENUINFOTAGS.N.name(), nodeItem);

				// IST picks the delivery types: "ftemp" adds FTHDL, "ctemp" adds LTHDL and "rtemp"
				// adds HDL, each together with PU; any other value leaves alDeliverTypes as the
				// new item has it.
				String strInhouseServiceTemplete = getTagValueByTagName(eV30MENUINFOTAGS.IST.name(), nodeItem);
				if (strInhouseServiceTemplete.equals("ftemp")) {
					mi.alDeliverTypes.add(EnumDeliverType.FTHDL);
					mi.alDeliverTypes.add(EnumDeliverType.PU);
				}
				else if (strInhouseServiceTemplete.equals("ctemp")) {
					mi.alDeliverTypes.add(EnumDeliverType.LTHDL);
					mi.alDeliverTypes.add(EnumDeliverType.PU);
				}
				else if (strInhouseServiceTemplete.equals("rtemp")) {
					mi.alDeliverTypes.add(EnumDeliverType.HDL);
					mi.alDeliverTypes.add(EnumDeliverType.PU);
				}

				Element eOptionItem = (Element) nodeItem;
				NodeList nlOptionSubItem = eOptionItem.getElementsByTagName(eV30MENUINFOTAGS.PN.name());
				// The image list is cleared only when the item has at least one PN, so items
				// without PN keep whatever the new object holds.
				if (nlOptionSubItem.getLength() > 0) {
					mi.alImagePathNames.clear();
				}
				for (int l = 0; l < nlOptionSubItem.getLength(); l++) {
					String strPN = getTagValue(nlOptionSubItem.item(l));
					// Example: MPath "menu/" and PN "a.jpg" give "menu/a.jpg".
					if (strPN != null && strOptionPathName.length() > 0) {
						mi.alImagePathNames.add(strOptionPathName + strPN);
					}
				}
				nlOptionSubItem = eOptionItem.getElementsByTagName(eV30MENUINFOTAGS.HPG.name());
				if (nlOptionSubItem.getLength() > 0) {
					mi.alImageWithDescription.clear();
				}
				// HPG entries keep path and file name apart in ImageUrlData, with HPD as the
				// caption.
				for (int l = 0; l < nlOptionSubItem.getLength(); l++) {
					Node nHPG = nlOptionSubItem.item(l);
					String strHPN = getTagValueByTagName(eV30MENUINFOTAGS.HPN.name(), nHPG);
					if (strHPN != null && strOptionPathName.length() > 0) {
						ImageUrlData d = new ImageUrlData();
						d.strImagePath = strOptionPathName;
						d.strImageFileName = strHPN;
						d.strDescription = getTagValueByTagName(eV30MENUINFOTAGS.HPD.name(), nHPG);
						mi.alImageWithDescription.add(d);
					}
				}
				mi.isRecommend = EnumYesNo.parse(getTagValueByTagName(eV30MENUINFOTAGS.RC.name(), nodeItem));
				mi.strDescription = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV30MENUINFOTAGS.DE.name(), nodeItem));
				// DD is looked up through the V20 menu item tag name, and its HTML gets the same
				// CDATA stripping and "../" rewrite as in parseMenuItem.
				mi.strHtmlDesc = getTagValueByTagName(eV20MENUITEMTAGS.DD.name(), nodeItem);
				if (mi.strHtmlDesc.startsWith("<![CDATA[")) {
					mi.strHtmlDesc = mi.strHtmlDesc.substring(9, mi.strHtmlDesc.length() - 3);
				}
				mi.strHtmlDesc = mi.strHtmlDesc.replace("../", StoreAppConfig.getMenuImageURL(""));

				// Each SZ becomes an option stored both in the item's sub-items and in
				// ci.ilhmOptions.
				nlOptionSubItem = eOptionItem.getElementsByTagName(eV30MENUINFOTAGS.SZ.name());
				for (int l = 0; l < nlOptionSubItem.getLength(); l++) {
					Node nodeItemOp = nlOptionSubItem.item(l);
					StoreAppMenuItemOption mio = new StoreAppMenuItemOption();
					mio.strOptionId = getTagValueByTagName(eV30MENUINFOTAGS.ID.name(), nodeItemOp);
					mio.strOptionName = getTagValueByTagName(eV30MENUINFOTAGS.SN.name(), nodeItemOp);
					mio.strOptionSubId = getTagValueByTagName(eV30MENUINFOTAGS.AID.name(), nodeItemOp);
					// An AID sent as the literal text "null", in any letter case, is treated as no
					// sub id.
					if (mio.strOptionSubId.equalsIgnoreCase("null")) {
						mio.strOptionSubId = "";
					}
					mio.strOptionSkuId = getTagValueByTagName(eV30MENUINFOTAGS.SKU.name(), nodeItemOp);
					try {
						mio.iCount = Integer.parseInt(getTagValueByTagName(eV30MENUINFOTAGS.QT.name(), nodeItemOp));
					} catch (Exception e) {}
					try {
						// PF must match an EnumCompensate constant exactly; anything else keeps
						// the default.
						mio.currentCompensate = Enum.valueOf(EnumCompensate.class, getTagValueByTagName(eV30MENUINFOTAGS.PF.name(), nodeItemOp));
					} catch (Exception e) {}

					mio.strPrize = getTagValueByTagName(eV30MENUINFOTAGS.DCN.name(), nodeItemOp);

					// CA holds the billing amount as its text and the billing type in its
					// cost_amount attribute; each part is parsed on its own, so one can succeed
					// while the other keeps its default.
					NodeList nlCA = ((Element) nodeItemOp).getElementsByTagName(eV30MENUINFOTAGS.CA.name());
					if (nlCA.getLength() > 0) {
						Node nCA = nlCA.item(0);
						try {
							mio.eStoreBillingType = Enum.valueOf(EnumStoreBillingType.class, getAttrValueByAttrName(eV30MENUINFOTAGS.cost_amount.name(), nCA));
						} catch (IllegalArgumentException e) {}
						try {
							mio.iStoreBillingAmount = Integer.valueOf(getTagValue(nCA));
						} catch (NumberFormatException e) {}
					}

					String strTitle = getTagValueByTagName(eV30MENUINFOTAGS.DPNAME.name(), nodeItemOp);
					mio.strDiscountPrizeTitle = strTitle;

					String strRP = getTagValueByTagName(eV30MENUINFOTAGS.RP.name(), nodeItemOp);
					try {
						mio.ilhmDPrize.put(EnumPrizeType.NORMAL, Double.valueOf(strRP));
					} catch (NumberFormatException e) {}
					String strDP = getTagValueByTagName(eV30MENUINFOTAGS.DP.name(), nodeItemOp);
					try {
						mio.ilhmDPrize.put(EnumPrizeType.PROMOTION, Double.valueOf(strDP));
						Double d = mio.ilhmDPrize.get(EnumPrizeType.PROMOTION);
						// A promotion price above 0.0001 gets a window from one year before to 100
						// years after the server-corrected now; a zero price keeps the default
						// window.
						if (d != null && d > 0.0001d) {
							mio.dtPromoDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
							mio.dtPromoDate.dtStartDateTime.add(GregorianCalendar.YEAR, -1);
							mio.dtPromoDate.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
							mio.dtPromoDate.dtEndDateTime.add(GregorianCalendar.YEAR, 100);
						}
					} catch (NumberFormatException e) {}

					String strBP = getTagValueByTagName(eV30MENUINFOTAGS.BP.name(), nodeItemOp);
					try {
						// The price unit is set to the BONUS name only when BP parses as a number.
						mio.ilhmDPrize.put(EnumPrizeType.BONUS, Double.valueOf(strBP));
						mio.strPrizeUnit = EnumPrizeType.BONUS.name();
					} catch (NumberFormatException e) {}

					// TG here lists group ids from the TG pass, e.g. "10,11"; each group found
					// becomes a sub-option of this size and records the size's id as its upper
					// layer.
					String strTGS = getTagValueByTagName(eV30MENUINFOTAGS.TG.name(), nodeItemOp);
					if (strTGS.length() > 0) {
						String[] strTGIDs = strTGS.split(",");
						for (String strTGID : strTGIDs) {
							StoreAppMenuItemOption moi2 = ci.ilhmOptions.get(strTGID);
							if (moi2 != null) {
								moi2.strUpperLayerId = mio.strOptionId;
								mio.alSubOptions.add(moi2);
							}
						}
					}

					mi.ilhmSubItems.put(mio.strOptionId, mio);
					// Sizes also go into ci.ilhmOptions, after groups and plain options, under
					// their own id.
					ci.ilhmOptions.put(mio.strOptionId, mio);
				}

				// The per-category map is created on first use; ci.ilhmMenuItems itself is not
				// cleared by this method.
				IndexLinkedHashMap<String, StoreAppMenuItem> ilhmPerCategory = ci.ilhmMenuItems.get(mi.strCategory);
				if (ilhmPerCategory == null) {
					ilhmPerCategory = new IndexLinkedHashMap<String, StoreAppMenuItem>();
					ci.ilhmMenuItems.put(mi.strCategory, ilhmPerCategory);
				}
				ilhmPerCategory.put(mi.strItemId, mi);
			}
		}

		// Categories with no items are collected first and removed in a second loop, so the
		// category key set is not changed while it is being iterated.
		ArrayList<String> alRemovedKeys = new ArrayList<String>();
		for (String k : ci.ilhmMenuItemCategory.keySet()) {
			if (ci.ilhmMenuItems.get(k) == null) {
				alRemovedKeys.add(k);
			}
		}
		for (String k : alRemovedKeys) {
			ci.ilhmMenuItemCategory.remove(k);
		}
		alRemovedKeys.clear();
	}

	/**
	 * Fills ilhmStoreLists with one store list per Area element, keyed by AreaName. The map is
	 * cleared only when at least one Area exists, so a response without areas leaves it as it was.
	 */
	public static void parseChainStoreXml(String strSipServer, IndexLinkedHashMap<String, ArrayList<StoreAppStoreInfo>> ilhmStoreLists) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = getDOMParser(strSipServer);
		String strNameAndImages = eV20CHAINSTORETAGS.Area.name();
		NodeList nlArea = doc.getElementsByTagName(strNameAndImages);
		if (nlArea.getLength() > 0) {
			ilhmStoreLists.clear();
			for (int h = 0; h < nlArea.getLength(); h++) {
				ArrayList<StoreAppStoreInfo> alStoreList = new ArrayList<StoreAppStoreInfo>();
				Node nArea = nlArea.item(h);
				String strAreaName = getTagValueByTagName(eV20CHAINSTORETAGS.AreaName.name(), nArea);
				// Store elements are found at any depth below the area.
				NodeList nlStore = ((Element) nArea).getElementsByTagName(eV20CHAINSTORETAGS.Store.name());
				if (nlStore.getLength() > 0) {
					for (int i = 0; i < nlStore.getLength(); i++) {
						Node nStore = nlStore.item(i);

						StoreAppStoreInfo sli = new StoreAppStoreInfo();
						sli.strId = getTagValueByTagName(eV20CHAINSTORETAGS.SubStoreID.name(), nStore);
						sli.strName = getTagValueByTagName(eV20CHAINSTORETAGS.StoreName.name(), nStore);
						sli.strPhone = getTagValueByTagName(eV20CHAINSTORETAGS.PhoneNumber.name(), nStore);
						// The phone number doubles as the store's SIP account.
						sli.strSipAccount = sli.strPhone;
						sli.strAddress = getTagValueByTagName(eV20CHAINSTORETAGS.Address.name(), nStore);
						try {
							sli.dLatitude = Double.valueOf(getTagValueByTagName(eV20CHAINSTORETAGS.Latitude.name(), nStore));
						} catch (NumberFormatException e) {}
						try {
							sli.dLongitude = Double.valueOf(getTagValueByTagName(eV20CHAINSTORETAGS.Longitude.name(), nStore));
						} catch (NumberFormatException e) {}
						NodeList nlOpenHours = ((Element) nStore).getElementsByTagName(eV20CHAINSTORETAGS.OpStr.name());
						// OpStr values are joined with line breaks and no trailing break: two
						// entries "a" and "b" give "a", a line break, then "b".
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < nlOpenHours.getLength(); j++) {
							Node nOpenHours = nlOpenHours.item(j);
							sb.append(getTagValue(nOpenHours));
							if (j < nlOpenHours.getLength() - 1) {
								sb.append("\n");
							}
						}
						sli.strOpenHours = sb.toString();
						sli.strBookingInfo = getTagValueByTagName(eV20CHAINSTORETAGS.Booking.name(), nStore);
						sli.strParkingInfo = getTagValueByTagName(eV20CHAINSTORETAGS.Parking.name(), nStore);
						sli.strIconPathName = getTagValueByTagName(eV20CHAINSTORETAGS.Icon.name(), nStore);

						// Stores without a name are dropped; an area whose stores are all dropped
						// still gets an empty list.
						if (sli.strName.length() != 0) {
							alStoreList.add(sli);
						}
					}
				}
				ilhmStoreLists.put(strAreaName, alStoreList);
			}
		}
	}

	/**
	 * Parses the first DMList element through the Node overload; a response without one gives an
	 * empty list, never null.
	 */
	public static ArrayList<DMData> parseDmXml(String strSipServer) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = getDOMParser(strSipServer);
		NodeList nlDMList = doc.getElementsByTagName(eV20DMTAGS.DMList.name());
		if (nlDMList.getLength() > 0) {
			return parseDmXml(nlDMList.item(0));
		}
		else {
			return new ArrayList<DMData>();
		}
	}

	/**
	 * Reads the table's image directories from its attributes, then builds one DMData per
	 * ListItem.
	 */
	public static ArrayList<DMData> parseDmXml(Node node){
		ArrayList<DMData> toRet = new ArrayList<DMData>();

		String strIconPath = null;
		String strImgPath = null;
		NamedNodeMap nnm = node.getAttributes();
		for(int i=0; i<nnm.getLength(); ++i){
			Node entry = nnm.item(i);
			StoreAppCustomInfo.eV20DMATTS eAtt;
			try{
				// Attribute names are trimmed and upper-cased before lookup, so "dmIconPath" and
				// "DMICONPATH" both match DMICONPATH; names with no constant throw
				// IllegalArgumentException, which is caught so the attribute is skipped.
				eAtt = StoreAppCustomInfo.eV20DMATTS.valueOf(entry.getNodeName().toUpperCase().trim());
				switch(eAtt){
				case DMICONPATH:
					strIconPath = entry.getNodeValue();
					break;
				case DMIMGPATH:
					strImgPath = entry.getNodeValue();
					break;
				default:
					break;
				}		
			}catch(IllegalArgumentException ex){}
		}

		Element nodeDMTable = (Element)node;
		NodeList nlDMs = nodeDMTable.getElementsByTagName(StoreAppCustomInfo.eV20DMTAGS.ListItem.name());
		// No ListItem gives an empty list, and the directory attributes go unused.
		if(nlDMs.getLength()<=0){
			return toRet;
		}

		for(int i=0; i<nlDMs.getLength(); ++i){
			DMData newDM = new DMData();

			Node nodeDMItem = nlDMs.item(i);
			newDM.strImagePath = getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.Path.name(), nodeDMItem);
			newDM.strIconFileName = getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.DMIcon.name(), nodeDMItem);
			newDM.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.DMtxt.name(), nodeDMItem);
			newDM.strDesc = getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.DMContent.name(), nodeDMItem);

			try{
				// ActionType must match a constant exactly; anything else, including an empty tag,
				// becomes NONE.
				newDM.eActionType = DMData.eACTIONTYPE.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.ActionType.name(), nodeDMItem));
			}catch(IllegalArgumentException ex){
				newDM.eActionType = DMData.eACTIONTYPE.NONE;
			}

			// Only two action types carry a target: A01 reads it from CouponType and B01 from
			// Category; other types leave strActionTarget unset.
			switch(newDM.eActionType){
			case A01:
				newDM.strActionTarget = getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.CouponType.name(), nodeDMItem);
				break;
			case B01:
				newDM.strActionTarget = getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.Category.name(), nodeDMItem);
				break;
			default:
				break;
			}

			newDM.dtDuration.dtStartDateTime = StoreAppUtils.getCalendarFromStr(
					getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.DMFromDate.name(), nodeDMItem));
			newDM.dtDuration.dtEndDateTime = StoreAppUtils.getCalendarFromStr(
					getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.DMEndDate.name(), nodeDMItem));

			Element nodeDMItemElement = (Element)nodeDMItem;
			// Every Pic descendant adds one image, in document order.
			NodeList nlPicPaths = nodeDMItemElement.getElementsByTagName(StoreAppCustomInfo.eV20DMTAGS.Pic.name());
			if(nlPicPaths.getLength()>0){
				for(int j=0; j<nlPicPaths.getLength(); ++j){
					Node tagP = nlPicPaths.item(j);
					newDM.alImages.add(getTagValue(tagP));
				}
			}

			// the table's attribute paths override the per-item values
			newDM.strIconPath = strIconPath;
			newDM.strImagePath = strImgPath;
			toRet.add(newDM);
		}

		return toRet;
	}

	/**
	 * Returns a coupon, an error-only CouponDetails, or null; every exception, including XML
	 * errors, is caught and printed, and null is returned.
	 */
	public static CouponDetails parseCouponDetailXml(String strCouponXml){
		try{
			CouponDetails toRet = null;
			Document documentRoot = getDOMParser(strCouponXml);
			NodeList nlErrorCouponTags = documentRoot.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponError.name());
			// A CouponError element takes precedence over any coupon content in the same response.
			if(nlErrorCouponTags.getLength()>0){
				toRet = new CouponDetails();
				Node nodeCouponError = nlErrorCouponTags.item(0);

				try{
					int iErr = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.ErrorCode.name(), nodeCouponError));
					// ErrorCode is an index into eCOUPONERRORCODE.values(): "2" picks the third
					// constant. A non-number or an index out of range falls to FATAL.
					toRet.eErrorcode = StoreAppCustomInfo.eCOUPONERRORCODE.values()[iErr];
				}catch(Exception ex){
					toRet.eErrorcode = StoreAppCustomInfo.eCOUPONERRORCODE.FATAL;
				}
			}else{
				NodeList nlCoupons = documentRoot.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponContent.name());
				//assume no more than 1.
				if(nlCoupons.getLength()>0){
					Node nodeCouponContent = nlCoupons.item(0);
					// parseConponContent returns null when the content has no CouponID, and that
					// null is passed on.
					toRet = parseConponContent(nodeCouponContent);
				}
			}
			return toRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the first CouponList element; a response without one gives an empty list.
	 */
	public static ArrayList<CouponDetails> parseCouponListXml(String strCouponList) throws SAXException, XmlPullParserException, IOException, DOMException{

		Document documentRoot = getDOMParser(strCouponList);
		NodeList nlCouponsList = documentRoot.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponList.name());

		if(nlCouponsList.getLength()>0){
			return parseCouponListXml(nlCouponsList.item(0));
		}else{
			return new ArrayList<CouponDetails>();
		}
	}

	/**
	 * CouponContent elements are found at any depth; those without a CouponID are left out, since
	 * parseConponContent returns null for them.
	 */
	public static ArrayList<CouponDetails> parseCouponListXml(Node nodeCouponList) {
		ArrayList<CouponDetails>alCouponsToRet = new ArrayList<CouponDetails>();

		Element conponsList = (Element)nodeCouponList;
		NodeList nlCouponsContent = conponsList.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponContent.name());
		for(int i=0; i<nlCouponsContent.getLength(); ++i){
			Node nodeCouponContent = nlCouponsContent.item(i);
			CouponDetails newCoupon = parseConponContent(nodeCouponContent);

			if (newCoupon != null) // Note, newCoupon could be null if it failed to parse.
				alCouponsToRet.add(newCoupon);
		}
		return alCouponsToRet;
	}

	/**
	 * Appends each CG element's CityName to refWorkingData.alCities without clearing it first.
	 * Returns true unless parsing throws.
	 */
	public static boolean parseMinus4CityXml(String strInitXml, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docInitXml = getDOMParser(strInitXml);

		NodeList nlSearchResult = docInitXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.CG.name());
		for(int i=0; i<nlSearchResult.getLength(); ++i){
			Node nodeSearchResult = nlSearchResult.item(i);
			String strVal = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.CityName.name(), nodeSearchResult);
			refWorkingData.alCities.add(strVal);
		}
		return true;
	}

	/**
	 * Stores the town names under strCurrentCity in tmCityTowns.
	 */
	public static boolean parseMinus4TownXml(String strTownOfCity, String strCurrentCity, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document  docResaultTownXml= getDOMParser(strTownOfCity);

		ArrayList<String> tmpData = new ArrayList<String>();
		NodeList nlTownName = docResaultTownXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.TownName.name());
		for(int i=0; i<nlTownName.getLength(); ++i){
			Node nodeTownName = nlTownName.item(i);
			// Unlike getTagValue, this reads the first child's raw value untrimmed; an empty
			// TownName element has no child, so getFirstChild returns null and the call throws.
			tmpData.add(nodeTownName.getFirstChild().getNodeValue());
		}
		refWorkingData.tmCityTowns.put(strCurrentCity, tmpData);
		return true;
	}

	/**
	 * Road names are stored under the city and town names joined with no separator: city "A" and
	 * town "B" give key "AB".
	 */
	public static boolean parseMinus4RoadXml(String strRoadOfTown, String strCurrentCity, String strCurrentTown, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document  docResaultRoadXml= getDOMParser(strRoadOfTown);

		ArrayList<String> tmpData = new ArrayList<String>();
		NodeList nlRoadName = docResaultRoadXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.RoadName.name());
		for(int i=0; i<nlRoadName.getLength(); ++i){
			Node nodeRoadName = nlRoadName.item(i);
			String strRoadName = nodeRoadName.getFirstChild().getNodeValue();
			tmpData.add(strRoadName);
		}
		refWorkingData.tmTownRoads.put(strCurrentCity+strCurrentTown, tmpData);
		return true;
	}

	/**
	 * Builds one store per SG element and stores the list under the same city-plus-town key as
	 * parseMinus4RoadXml.
	 */
	public static boolean parseMinus4ShopXml(String strShopXml, String strCurrentCity, String strCurrentTown, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docResultShopXml = getDOMParser(strShopXml);

		ArrayList<StoreAppStoreInfo>alShop = new ArrayList<StoreAppStoreInfo>();
		NodeList nlSearchResult = docResultShopXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.SG.name());
		for(int i=0; i<nlSearchResult.getLength(); ++i){
			Node nodeSearchResult = nlSearchResult.item(i);
			StoreAppStoreInfo newShop = new StoreAppStoreInfo();
			// The POI id is trimmed; Ln and Lt keep their default coordinates when not numeric.
			newShop.strId = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.PoiID.name(), nodeSearchResult).trim();
			try{
				newShop.dLongitude = Double.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Ln.name(), nodeSearchResult));
			}catch(NumberFormatException ex){}
			try{
				newShop.dLatitude = Double.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Lt.name(), nodeSearchResult));
			}catch(NumberFormatException ex){}
			newShop.strAddress = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Address.name(), nodeSearchResult);
			newShop.strName = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Name.name(), nodeSearchResult);
			alShop.add(newShop);
		}
		refWorkingData.tmRoadShops.put(strCurrentCity+strCurrentTown, alShop);
		return true;
	}

	/**
	 * Returns every P element in the document, in document order, as a list of Objects that hold
	 * Element instances.
	 */
	public static List<Object> getPTagForDiscountCalc(String xml) throws SAXException, IOException, DOMException {
		Document xmlDOMDoc = getDOMParser(xml);

		NodeList arNodes = xmlDOMDoc.getElementsByTagName("P");
		List<Object> hldEleList = new ArrayList<Object>();
		for (int i = 0; i < arNodes.getLength(); i++)
			hldEleList.add((Element)arNodes.item(i));

		return hldEleList;
	}

	/**
	 * Copies stock counts onto the options of refCurrentItem whose sub-item key equals ItemID.
	 * Returns false for a null item, or at the first non-numeric StockCount after setting that
	 * option's limit to 0, leaving later entries unprocessed. Unknown or empty ids are ignored.
	 */
	public static boolean parsePGBShippingStockXml(String strXmlContent, StoreAppMenuItem refCurrentItem) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docQueryResult = getDOMParser(strXmlContent);
		
		if (refCurrentItem != null) {
			NodeList nlStockContent = docQueryResult.getElementsByTagName(StoreAppCustomInfo.eV20STOCKQUERYTAGS.StockContent.name());
			for(int i=0; i<nlStockContent.getLength(); ++i){
				Node nodeStockContent = nlStockContent.item(i);
				String strId = getTagValueByTagName(StoreAppCustomInfo.eV20STOCKQUERYTAGS.ItemID.name(), nodeStockContent);
				if(strId.length()!=0){
					//make sure there's a value in ID tag.
					StoreAppMenuItemOption refQueriedItem = refCurrentItem.ilhmSubItems.get(strId);
					if(refQueriedItem!=null){
						try{
							refQueriedItem.iLimit = 
									Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20STOCKQUERYTAGS.StockCount.name(), nodeStockContent));
						}catch(NumberFormatException ex){
							refQueriedItem.iLimit = 0;
							return false;
						}
					}
				}
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Parses from the first '<' onward, so leading non-XML text is skipped; input with no '<'
	 * makes substring throw. Returns the first numeric Result inside any
	 * UpdateCouponStateResponse, or 1 when none is found.
	 */
	public static int parseCouponUpdateResultXml(String strUpdateCouponResultXml) throws Exception{
		Document domResults = getDOMParser(strUpdateCouponResultXml.substring(strUpdateCouponResultXml.indexOf("<")));
		NodeList nlUpdateResult = domResults.getElementsByTagName(StoreAppCustomInfo.eV20COUPONUPDATETAGS.UpdateCouponStateResponse.name());
		for(int i=0; i<nlUpdateResult.getLength(); ++i){
			Node nodeCouponUpdateReturn = nlUpdateResult.item(i);
			String strResult = getTagValueByTagName(StoreAppCustomInfo.eV20COUPONUPDATETAGS.Result.name(), nodeCouponUpdateReturn);
			try{
				return Integer.valueOf(strResult);
			}catch(Exception ex){}
		}
		return 1;
	}

	/**
	 * Returns null when there is no QueryCouponState element; otherwise id, type and state come
	 * from the first one, with the state mapped through eCOUPONSTATE.fromString.
	 */
	public static CouponDetails parseCouponStatusQueryResultXml(String strQueryResultXml) throws Exception{
		Document docQueryResult = getDOMParser(strQueryResultXml);
		
		CouponDetails toRet = null;
		NodeList nlCouponStatusQuery = docQueryResult.getElementsByTagName(StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS.QueryCouponState.name());
		if(nlCouponStatusQuery.getLength()>0){
			toRet = new CouponDetails();
			Node nodeCouponStatus = nlCouponStatusQuery.item(0);
			toRet.strCouponId = getTagValueByTagName(StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS.CouponID.name(), nodeCouponStatus);
			toRet.strCouponType = getTagValueByTagName(StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS.CouponType.name(), nodeCouponStatus);
			String strStatus = getTagValueByTagName(StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS.CouponState.name(), nodeCouponStatus);
			toRet.eStatus = StoreAppCustomInfo.eCOUPONSTATE.fromString(strStatus);
		}
		return toRet;
	}

	/**
	 * Returns the booking error code read from the InventoryBookError elements, or PARSEERROR when
	 * there are none; for a STOCKOUT error iInvNow.arInteger[0] receives the InvNow count.
	 */
	public static StoreAppCustomInfo.eBOOKINGERRORCODE parseBookingResultXml(String strBookingResultXml, IntHolder iInvNow) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docBookingResult = getDOMParser(strBookingResultXml);
		StoreAppCustomInfo.eBOOKINGERRORCODE eErrorCode = StoreAppCustomInfo.eBOOKINGERRORCODE.PARSEERROR;

		NodeList nlBookingErrorTag = docBookingResult.getElementsByTagName(StoreAppCustomInfo.eV20BOOKINGTAGS.InventoryBookError.name());
		// The code carries over between iterations, so the last recognised Reason wins and an
		// unrecognised Reason keeps the code set by an earlier element.
		for(int i=0; i<nlBookingErrorTag.getLength(); ++i){
			Node nodeBookingErrorTag = nlBookingErrorTag.item(i);
			String strTemp = getTagValueByTagName(StoreAppCustomInfo.eV20BOOKINGTAGS.Reason.name(), nodeBookingErrorTag);

			try{
				eErrorCode = StoreAppCustomInfo.eBOOKINGERRORCODE.valueOf(strTemp);
			}catch(IllegalArgumentException iae){}

			if(eErrorCode==StoreAppCustomInfo.eBOOKINGERRORCODE.STOCKOUT){
				try{
					// A non-numeric InvNow turns the result into PARSEERROR and leaves
					// arInteger[0] unchanged.
					iInvNow.arInteger[0] = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20BOOKINGTAGS.InvNow.name(), nodeBookingErrorTag));
				}catch(NumberFormatException nfe){
					//parsing error but could not just return.
					eErrorCode = StoreAppCustomInfo.eBOOKINGERRORCODE.PARSEERROR;
				}
			}
		}
		return eErrorCode;
	}

	/**
	 * Builds the invite from the first node of listInviteItem, which must hold at least one node.
	 * Unknown enum values fall back to Invite for the type, PU for the store type and diy for the
	 * store data type. The sender from Fm and the members from MList are tagged with the invite's
	 * GroupRefId as their parent order id.
	 */
	public static GroupInviteInfo parseGroupInvite(NodeList listInviteItem){
		GroupInviteInfo grInvtRet = new GroupInviteInfo();
		Node nodeInviteTag = listInviteItem.item(0);

		try{
			grInvtRet.eInviteType = 
					GroupInviteInfo.GroupInviteType.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.Type.name(), nodeInviteTag));
		}catch(IllegalArgumentException nfe){
			grInvtRet.eInviteType = GroupInviteInfo.GroupInviteType.Invite;
		}
		grInvtRet.strParentOrderId = getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.GroupRefId.name(), nodeInviteTag);
		grInvtRet.strStoreId = getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.StoreId.name(), nodeInviteTag);
		grInvtRet.strStoreName = getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.StoreName.name(), nodeInviteTag);
		grInvtRet.cTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.TimeStamp.name(), nodeInviteTag));
		grInvtRet.cExpiration = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.Expiration.name(), nodeInviteTag));
		grInvtRet.strTitleMessage = getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.TitleMessage.name(), nodeInviteTag);

		String strItemsTemp = getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.MenuItem.name(), nodeInviteTag);
		if(strItemsTemp!=null && strItemsTemp.length()>0){
			// MenuItem is a comma separated id list added to alRestrictedItems; an empty tag adds
			// nothing.
			grInvtRet.alRestrictedItems.addAll(Arrays.asList(strItemsTemp.split(",")));
		}

		try{
			grInvtRet.eStoreType = StoreAppCustomInfo.eV20STORETYPES.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.StoreTP.name(), nodeInviteTag));
		}catch(IllegalArgumentException iae){
			grInvtRet.eStoreType = StoreAppCustomInfo.eV20STORETYPES.PU;
		}
		try{
			// StoreRg is an index into EnumStoreDataType.values(); a non-number or out-of-range
			// index falls to diy.
			grInvtRet.eStoreDataType = EnumStoreDataType.values()[Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.StoreRg.name(), nodeInviteTag))];
		}catch(Exception ex){
			grInvtRet.eStoreDataType = EnumStoreDataType.diy;
		}

		NodeList nlGrpInviteElements = ((Element)nodeInviteTag).getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.Fm.name());
		if(nlGrpInviteElements.getLength()>0){
			Node nodeFm = nlGrpInviteElements.item(0);
			// parseFmTag types the sender as ORDERFROM; the parent order id is copied on
			// afterwards.
			grInvtRet.mGroupMasterInfo = parseFmTag(nodeFm);
			grInvtRet.mGroupMasterInfo.strParentOrderId = grInvtRet.strParentOrderId;
		}

		grInvtRet.eDeliverType = EnumDeliverType.fromString(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.DeliverType.name(), nodeInviteTag));
		grInvtRet.cDueTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.DueTime.name(), nodeInviteTag));
		NodeList nlMember = ((Element)nodeInviteTag).getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.MList.name());
		if(nlMember.getLength()>0){
			Node nodeMList = nlMember.item(0);
			grInvtRet.alMembers = parseMListTag(nodeMList);
		}
		// Runs after MList parsing, so every entry in alMembers, including ones already there when
		// no MList exists, gets the invite's parent order id.
		for(StoreAppGeneralUserInfo per:grInvtRet.alMembers){
			per.strParentOrderId = grInvtRet.strParentOrderId;
		}

		return grInvtRet;
	}

	/**
	 * Builds one user record from an Fm-style node: contact methods from n, fid, gmail, eid, mid,
	 * s and tel, profile fields from sex, birthday, address, title and icon, and permission flags
	 * from booking, report and storeinfoedit through EnumYesNo.parse. The type is set to
	 * ORDERFROM; callers that need another type overwrite it afterwards.
	 */
	public static StoreAppGeneralUserInfo parseFmTag(Node nodeFm){
		StoreAppGeneralUserInfo refFmInfo = new StoreAppGeneralUserInfo();
		refFmInfo.eType = EnumContactType.ORDERFROM;
		refFmInfo.strName = getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.n.name(), nodeFm);
		refFmInfo.setContactMethod(EnumContactMethod.FB, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.fid.name(), nodeFm));
		// The gmail value and every eid email are lower-cased before they are stored.
		refFmInfo.setContactMethod(EnumContactMethod.GMAIL, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.gmail.name(), nodeFm).toLowerCase());
		Element refXmlElement = (Element)nodeFm;
		NodeList nlEmailElements = refXmlElement.getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.eid.name());
		// When at least one eid exists, existing emails are removed and replaced by all eid
		// values; with none, the object's emails are untouched.
		if(nlEmailElements.getLength()>0){
			refFmInfo.removeAllEmail();
			for(int j=0; j<nlEmailElements.getLength(); ++j){
				Node eidNode = nlEmailElements.item(j);
				refFmInfo.addEmail(getTagValue(eidNode).toLowerCase());
			}
		}

		refFmInfo.setContactMethod(EnumContactMethod.MOBILE, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.mid.name(), nodeFm));

		NodeList nlSipAccounts = refXmlElement.getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.s.name());
		// Each non-empty s value is added to hsSipAccountForSync.
		for(int i=0; i<nlSipAccounts.getLength(); ++i){
			Node sipNode = nlSipAccounts.item(i);
			String strAccount = getTagValue(sipNode);
			if(strAccount!=null&&strAccount.length()>0){
				refFmInfo.hsSipAccountForSync.add(strAccount);
			}
		}

		// Gender is read from a tag literally named "sex" rather than through an eV30FMTAGS
		// constant.
		refFmInfo.eGender = EnumGender.parse(getTagValueByTagName("sex",nodeFm));

		refFmInfo.cBirthday = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.birthday.name(), nodeFm));

		refFmInfo.setAddress(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.address.name(), nodeFm));

		refFmInfo.setContactMethod(EnumContactMethod.PHONE, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.tel.name(), nodeFm));
		
		refFmInfo.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.title.name(), nodeFm);
		
		refFmInfo.strIconUrl = getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.icon.name(), nodeFm);
		
		// getstoreid is used as a map key with an empty value; a missing tag adds the key "".
		refFmInfo.ilhmOwnStore.put(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.getstoreid.name(), nodeFm), "");
		refFmInfo.ePermBooking = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.booking.name(), nodeFm));
		refFmInfo.ePermViewReport = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.report.name(), nodeFm));
		refFmInfo.ePermStoreInfoEdit = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.storeinfoedit.name(), nodeFm));
		
		return refFmInfo;
	}

	/**********************************************************************************************************************************
	 * Parse V30 XML - M List
	 *********************************************************************************************************************************
	 */
	/**
	 *
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public ArrayList<StoreAppGeneralUserInfo> parseMListTag(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nl = null;

		// find MLists, it should only have one
		nl = db.getElementsByTagName(eV30FMTAGS.MList.name());
		// A response with no MList gives an empty list rather than null.
		if (0 < nl.getLength()) {
			return StoreAppXmlParser.parseMListTag(nl.item(0));
		}

		return new ArrayList<StoreAppGeneralUserInfo>();
	}

	/**********************************************************************************************************************************
	 * Parse V30 XML - A Lists
	 *********************************************************************************************************************************
	 */
	/**
	 *
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public StoreAppGeneralUserInfo parseAListTag(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nl = null;

		// find Alists, it should only have one
		nl = db.getElementsByTagName(eV30FMTAGS.AList.name());
		// With no AList, null is returned, unlike parseMListTag, which returns an empty list.
		if (0 < nl.getLength()) {
			return StoreAppXmlParser.parseMorAListTag(nl.item(0));
		}
		return null;
	}

	/**********************************************************************************************************************************
	 * Parse V30 Nodes - M
	 *********************************************************************************************************************************
	 */
	/**
	 * Parses an M list node and returns the members it holds. A LIST can have
	 * 0 - n each of following type of nodes:<br/>
	 * 1. M.<br/>
	 * 2. GNM.<br/>
	 * 3. ENM.<br/>
	 * 4. FNM.<br/>
	 * 5. MNM.<br/>
	 * @param node
	 */
	static public ArrayList<StoreAppGeneralUserInfo> parseMListTag(Node node) {
		ArrayList<StoreAppGeneralUserInfo> alTemp = new ArrayList<StoreAppGeneralUserInfo>();
		NodeList nlChild;
		String strTemp;
		StoreAppGeneralUserInfo memberTemp;

		Element element = (Element) node;
		int i;

		// Parse M nodes
		nlChild = element.getElementsByTagName(eV30FMTAGS.M.name()); 
		// Results are grouped by tag, not by document order: every M member comes first, then GNM,
		// ENM, FNM and MNM entries, so an MNM placed before an M in the XML still ends up after
		// it.
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				alTemp.add(parseMorAListTag(nlChild.item(i)));
			}
		}

		// Parse GNM
		nlChild = element.getElementsByTagName(eV30FMTAGS.GNM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				// GNM, ENM, FNM and MNM entries each create a member known by a single contact
				// value; only ENM and MNM also set a display name.
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.setContactMethod(EnumContactMethod.GMAIL, strTemp);
				alTemp.add(memberTemp);
			}
		}

		// Parse ENM
		nlChild = element.getElementsByTagName(eV30FMTAGS.ENM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.addEmail(strTemp);
				// The display name is taken from the first stored email.
				memberTemp.strName = memberTemp.getAllEmail().get(0);
				alTemp.add(memberTemp);
			}
		}

		// Parse FNM
		nlChild = element.getElementsByTagName(eV30FMTAGS.FNM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.setContactMethod(EnumContactMethod.FB, strTemp);
				alTemp.add(memberTemp);
			}
		}

		// Parse MNM
		nlChild = element.getElementsByTagName(eV30FMTAGS.MNM.name()); 
		if (0 < nlChild.getLength()) {
			for (i = 0; i < nlChild.getLength(); ++i) {
				Node nodeTemp = nlChild.item(i);
				memberTemp = new StoreAppGeneralUserInfo();
				strTemp = getTagValue(nodeTemp);
				memberTemp.setContactMethod(EnumContactMethod.MOBILE, strTemp);
				// The display name is the mobile number as stored by setContactMethod.
				memberTemp.strName = memberTemp.getContactMethod(EnumContactMethod.MOBILE);
				alTemp.add(memberTemp);
			}
		}
		
		return alTemp;
	}

	/**********************************************************************************************************************************
	 * Parse V30 Nodes - M / A
	 *********************************************************************************************************************************
	 */
	/**
	 * Parses a node with tag "m" or "a", and returns a StoreAppGeneralUserInfo object that 
	 * represents the node. <br/>
	 * n: Nick Name, escape character.<br/>
	 * mid: Mobile.<br/>
	 * eid: Mail.<br/>
	 * fid: FB ID.<br/>
	 * gmail: G+ ID.<br/>
	 * s: Phone number, #/,分機<br/>
	 * @param node
	 */
	static public StoreAppGeneralUserInfo parseMorAListTag (Node node) {
		StoreAppGeneralUserInfo ret = new StoreAppGeneralUserInfo();

		// Parse n
		ret.strName = getTagValueByTagName(eV30FMTAGS.n.name(), node);

		try {
			// The name is URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b"; a
			// malformed % sequence throws IllegalArgumentException, which is not caught here.
			ret.strName = URLDecoder.decode(ret.strName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Parse mid
		ret.setContactMethod(EnumContactMethod.MOBILE, getTagValueByTagName(eV30FMTAGS.mid.name(), node));

		// Parse eid; if we have at least one, it replaces the existing mails.
		String strMailTemp;
		Element element = (Element) node;
		NodeList nlChild = element.getElementsByTagName(eV30FMTAGS.eid.name()); 
		if (0 < nlChild.getLength()) {
			ret.removeAllEmail();
			for (int i = 0; i < nlChild.getLength(); ++i) {
				strMailTemp = getTagValue(nlChild.item(i));
				ret.addEmail(strMailTemp);
			}
		}

		// Parse fid
		ret.setContactMethod(EnumContactMethod.FB, getTagValueByTagName(eV30FMTAGS.fid.name(), node));

		// Parse gmail
		ret.setContactMethod(EnumContactMethod.GMAIL, getTagValueByTagName(eV30FMTAGS.gmail.name(), node).toLowerCase());

		// Parse s, store all phone numbers to "hsSipAccountForSync", set mobile number if available
		nlChild = element.getElementsByTagName(eV30FMTAGS.s.name());
		if (0 < nlChild.getLength()) {
			for (int i = 0; i < nlChild.getLength(); ++i) {
				String strPhoneTemp = getTagValue(nlChild.item(i));
				if (null != strPhoneTemp && 0 < strPhoneTemp.length()) {
					// Every non-empty s value is kept for sync. The test below accepts a 0
					// followed by at least seven more digits, optionally ending with one # or
					// comma and one to five digits: "0912345678" and "0223456789#12" match,
					// "912345678" does not. The first match becomes the mobile only when mid left
					// it empty.
					ret.hsSipAccountForSync.add(strPhoneTemp);
					// Assume we get a mobile if we have a valid phone number
					if (Pattern.matches("^0\\d{7,}([#,]\\d{1,5}){0,1}$", strPhoneTemp)
							&& 0 == ret.getContactMethod(EnumContactMethod.MOBILE).length()) {
						ret.setContactMethod(EnumContactMethod.MOBILE, strPhoneTemp);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Parses the first node of a group message list and returns it as a GroupMessage.
	 * An unknown message type falls back to Broadcast.
	 * @param nlChild
	 */
	static public GroupMessage parseGroupMessage(NodeList nlChild) {
		GroupMessage msg = new GroupMessage();
		// Only the first node of the list is read, so the list must not be empty.
		Node curNodeTemp = nlChild.item(0);
		NodeList nlGroupMessage = ((Element)curNodeTemp).getElementsByTagName(eV30FMTAGS.Fm.name());
		if (0 < nlGroupMessage.getLength()) {
			msg.fromUserInfo = parseFmTag(nlGroupMessage.item(0));
			// parseFmTag sets ORDERFROM; the sender of a group message is changed to GUEST.
			msg.fromUserInfo.eType = EnumContactType.GUEST;
		}
		
		msg.cTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV17GROUPMESSAGETAGS.TimeStamp.name(), curNodeTemp));
		msg.strParentOrderId = getTagValueByTagName(eV17GROUPMESSAGETAGS.OrderRefId.name(), curNodeTemp);
		msg.MessageRefId = getTagValueByTagName(eV17GROUPMESSAGETAGS.MessageRefId.name(), curNodeTemp);
		try {
			// Type must match an EnumMessageType constant exactly, letter case included.
			msg.Type = Enum.valueOf(GroupMessage.EnumMessageType.class, getTagValueByTagName(eV17GROUPMESSAGETAGS.Type.name(), curNodeTemp));
		} catch(IllegalArgumentException e ) {
			msg.Type = GroupMessage.EnumMessageType.Broadcast;
		}
		msg.Receiver = getTagValueByTagName(eV17GROUPMESSAGETAGS.Receiver.name(), curNodeTemp);
		msg.Message = getTagValueByTagName(eV17GROUPMESSAGETAGS.Message.name(), curNodeTemp);
		
		return msg;
	}

	/**
	 * Parses the first node of a group invite ack list and returns it as a GroupInviteAck.
	 * An unknown status falls back to Join.
	 * @param nlChild
	 */
	static public GroupInviteAck parseGroupInviteAck(NodeList nlChild) {
		GroupInviteAck ack = new GroupInviteAck();
		Node curNodeTemp = nlChild.item(0);
		
		ack.cTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV17GROUPINVITEACKTAGS.TimeStamp.name(), curNodeTemp));
		ack.strParentOrderId = getTagValueByTagName(eV17GROUPINVITEACKTAGS.GroupRefId.name(), curNodeTemp);
		
		NodeList nlGroupMessage = ((Element)curNodeTemp).getElementsByTagName(eV30FMTAGS.Fm.name());
		if (0 < nlGroupMessage.getLength()) {
			// Sender fields and the order state are filled only when an Fm element exists;
			// otherwise fromUserInfo stays as the new GroupInviteAck set it.
			ack.fromUserInfo = parseFmTag(nlGroupMessage.item(0));
			ack.fromUserInfo.eType = EnumContactType.GUEST;
			ack.fromUserInfo.strParentOrderId = ack.strParentOrderId;
			try {
				// Status is read from the ack node, not from Fm, and must match an OrderState
				// constant exactly.
				ack.fromUserInfo.orderState = Enum.valueOf(OrderState.class, getTagValueByTagName(eV17GROUPINVITEACKTAGS.Status.name(), curNodeTemp));
			} catch (IllegalArgumentException e) {
				ack.fromUserInfo.orderState = OrderState.Join;
			}
		}
		return ack;
	}

	/**********************************************************************************************************************************
	 * Parse V30 XML - Search Store
	 *********************************************************************************************************************************
	 */
	/**
	 * Parses a store search response and returns the results of its "LBS" folder,
	 * or null if there is none.
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public StoreSearchResults parseStoreSearchXml(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nlFolder = db.getElementsByTagName(eV30STORESEARCHTAGS.Folder.name());
		for (int i = 0; i < nlFolder.getLength(); ++i) {
			Node nodeFolder = nlFolder.item(i);
			// The name lookup is recursive, so the first name element in document order under the
			// folder is compared with "LBS" ignoring case; folders that fail are skipped.
			if (!"LBS".equalsIgnoreCase(getTagValueByTagName(eV30STORESEARCHTAGS.name.name(), nodeFolder))) {
				continue;
			}

			StoreSearchResults results = new StoreSearchResults();
			try {
				// The folder's longitude and latitude are the search centre; non-numeric values
				// become 0.0.
				results.dCenterLng = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.longitude.name(), nodeFolder));
			} catch (NumberFormatException e) {
				results.dCenterLng = 0.0;
			}
			try {
				results.dCenterLat = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.latitude.name(), nodeFolder));
			} catch (NumberFormatException e) {
				results.dCenterLat = 0.0;
			}

			// Parse paging information
			Element elementFolder = (Element) nodeFolder;
			// Paging data sits in SimpleData elements of the first SchemaData: each one's first
			// attribute value names the field (total, perPage, totPage or curPage) and its text is
			// the number, with 0 for a bad value.
			NodeList nlSchema = elementFolder.getElementsByTagName(eV30STORESEARCHTAGS.SchemaData.name());
			if (0 < nlSchema.getLength()) {
				NodeList nlData = ((Element) nlSchema.item(0)).getElementsByTagName(eV30STORESEARCHTAGS.SimpleData.name());
				for (int j = 0; j < nlData.getLength(); ++j) {
					Node nodeData = nlData.item(j);
					NamedNodeMap attributes = nodeData.getAttributes();
					if (0 < attributes.getLength()) {
						try {
							// Only the attribute at index 0 of the map is read; names with no
							// eV30STORESEARCHTAGS constant throw and are skipped.
							eV30STORESEARCHTAGS eTag = Enum.valueOf(eV30STORESEARCHTAGS.class, attributes.item(0).getNodeValue());
							switch (eTag) {
							case total:
								try {
									results.iTotalStores = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iTotalStores = 0;
								}
								break;
							case perPage:
								try {
									results.iStorePerPage = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iStorePerPage = 0;
								}
								break;
							case totPage:
								try {
									results.iTotalPage = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iTotalPage = 0;
								}
								break;
							case curPage:
								try {
									results.iCurrentPage = Integer.valueOf(getTagValue(nodeData));
								} catch (NumberFormatException e) {
									results.iCurrentPage = 0;
								}
								break;
							default:
								break;
							}
						} catch (IllegalArgumentException e) {
							// unknown data name, skip it
						}
					}
				}
			}

			// Parse stores
			NodeList nlPlacemark = elementFolder.getElementsByTagName(eV30STORESEARCHTAGS.Placemark.name());
			// Each Placemark becomes a store; SchemaData fields read after the direct tags can
			// replace their values, as introduction does for the description.
			for (int j = 0; j < nlPlacemark.getLength(); ++j) {
				Node nodePlacemark = nlPlacemark.item(j);
				StoreAppStoreInfo store = new StoreAppStoreInfo();
				store.strName = getTagValueByTagName(eV30STORESEARCHTAGS.name.name(), nodePlacemark);
				// Visibility is true only for the exact text "1".
				if ("1".equalsIgnoreCase(getTagValueByTagName(eV30STORESEARCHTAGS.visibility.name(), nodePlacemark))) {
					store.bVisible = true;
				} else {
					store.bVisible = false;
				}
				store.strAddress = getTagValueByTagName(eV30STORESEARCHTAGS.address.name(), nodePlacemark);
				store.strPhone = getTagValueByTagName(eV30STORESEARCHTAGS.phoneNumber.name(), nodePlacemark);
				store.strSipAccount = store.strPhone;
				store.strIntroduction = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV30STORESEARCHTAGS.description.name(), nodePlacemark));
				try {
					store.dLongitude = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.longitude.name(), nodePlacemark));
				} catch (NumberFormatException e) {
					store.dLongitude = 0.0;
				}
				try {
					store.dLatitude = Double.valueOf(getTagValueByTagName(eV30STORESEARCHTAGS.latitude.name(), nodePlacemark));
				} catch (NumberFormatException e) {
					store.dLatitude = 0.0;
				}

				NodeList nlStoreSchema = ((Element) nodePlacemark).getElementsByTagName(eV30STORESEARCHTAGS.SchemaData.name());
				if (0 < nlStoreSchema.getLength()) {
					NodeList nlStoreData = ((Element) nlStoreSchema.item(0)).getElementsByTagName(eV30STORESEARCHTAGS.SimpleData.name());
					for (int k = 0; k < nlStoreData.getLength(); ++k) {
						Node nodeData = nlStoreData.item(k);
						NamedNodeMap attributes = nodeData.getAttributes();
						if (0 < attributes.getLength()) {
							try {
								eV30STORESEARCHTAGS eTag = Enum.valueOf(eV30STORESEARCHTAGS.class, attributes.item(0).getNodeValue());
								switch (eTag) {
								case isWelfare:
									store.bWelfare = "true".equalsIgnoreCase(getTagValue(nodeData));
									break;
								case isRegister:
									if ("true".equalsIgnoreCase(getTagValue(nodeData))) {
										store.eStoreDataType = EnumStoreDataType.Registered;
									} else {
										store.eStoreDataType = EnumStoreDataType.diy;
									}
									break;
								case withVideo:
									store.bHasVideo = "true".equalsIgnoreCase(getTagValue(nodeData));
									break;
								case icon:
									store.strIconPathName = getTagValue(nodeData);
									break;
								case introduction:
									store.strIntroduction = getTagValue(nodeData);
									break;
								case store_type: {
									// store_type holds comma separated category ids and category
									// holds space separated display names; the grouping step below
									// pairs them by position.
									String[] astrTypes = getTagValue(nodeData).split(",");
									store.alCategorys.clear();
									store.alCategorys.addAll(Arrays.asList(astrTypes));
									break;
								}
								case category: {
									String[] astrCategories = getTagValue(nodeData).split(" ");
									store.alCategoryStrings.clear();
									store.alCategoryStrings.addAll(Arrays.asList(astrCategories));
									break;
								}
								case distance:
									// distance comes in km, kept in meters
									try {
										// Example: "1.25" km becomes 1250.0 m; a bad value gives
										// 0.
										store.fDistance = (float) (Double.parseDouble(getTagValue(nodeData)) * 1000.0);
									} catch (NumberFormatException e) {
										store.fDistance = 0.0F;
									}
									break;
								case order_type:
									try {
										// An order_type with no EnumOrderType constant falls back
										// to App.
										store.eOrderType = Enum.valueOf(EnumOrderType.class, getTagValue(nodeData));
									} catch (IllegalArgumentException e) {
										store.eOrderType = EnumOrderType.App;
									}
									break;
								case deliver_type: {
									String[] astrDeliverTypes = getTagValue(nodeData).split(",");
									store.alDeliverTypes.clear();
									for (int m = 0; m < astrDeliverTypes.length; ++m) {
										store.alDeliverTypes.add(EnumDeliverType.fromString(astrDeliverTypes[m]));
									}
									break;
								}
								case sID:
									store.strId = getTagValue(nodeData);
									break;
								case discText:
									store.strDiscountText = getTagValue(nodeData);
									break;
								case WTime:
									store.strOpenHours = getTagValue(nodeData);
									// The raw open hours text is kept and also passed to
									// StoreAppUtils.parseOpenHours to fill ilhmOpenHours; nDTime
									// does the same for the non-delivery times.
									StoreAppUtils.parseOpenHours(store.strOpenHours, store.ilhmOpenHours);
									break;
								case nDTime:
									store.strNonDeliverTime = getTagValue(nodeData);
									StoreAppUtils.parseOpenHours(store.strNonDeliverTime, store.ilhmNonDeliverTime);
									break;
								default:
									break;
								}
							} catch (IllegalArgumentException e) {
								// unknown data name, skip it
							}
						}
					}
				}

				// Every store goes to "all" and to the map of each of its categories
				IndexLinkedHashMap<String, StoreAppStoreInfo> ilhmStores = results.ilhmCategoryStoreMap.get("all");
				if (null == ilhmStores) {
					ilhmStores = new IndexLinkedHashMap<String, StoreAppStoreInfo>();
					results.ilhmCategoryStoreMap.put("all", ilhmStores);
					// The "all" group gets its display label only when its map is first created.
					results.ilhmCategoryStringMap.put("all", "\u5168\u90e8");
				}
				ilhmStores.put(store.strId, store);
				// Example: store_type "a,b" and category "X Y" put the store under "a" and "b",
				// and a newly created "a" group is named X and a new "b" group Y; an id with no
				// name at its position gets no entry in ilhmCategoryStringMap.
				for (int k = 0; k < store.alCategorys.size(); ++k) {
					String strCategory = store.alCategorys.get(k);
					if (null != strCategory && 0 < strCategory.length()) {
						ilhmStores = results.ilhmCategoryStoreMap.get(strCategory);
						if (null == ilhmStores) {
							ilhmStores = new IndexLinkedHashMap<String, StoreAppStoreInfo>();
							results.ilhmCategoryStoreMap.put(strCategory, ilhmStores);
							if (k < store.alCategoryStrings.size()) {
								results.ilhmCategoryStringMap.put(strCategory, store.alCategoryStrings.get(k));
							}
						}
					}
					ilhmStores.put(store.strId, store);
				}
			}
			// Only the first LBS folder is parsed and returned; null means no folder matched.
			return results;
		}
		return null;
	}

	/**
	 * Returns the first "location" node with both lat and lng as a Location,
	 * or null if there is none.
	 * @param XML
	 * @throws org.xml.sax.SAXException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws org.w3c.dom.DOMException
	 */
	static public Location parseGoogleLocationXml(String XML) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document db = getDOMParser(XML);
		NodeList nl = db.getElementsByTagName("location");
		for (int i = 0; i < nl.getLength(); ++i) {
			Node nodeTemp = nl.item(i);
			String strLat = getTagValueByTagName("lat", nodeTemp);
			String strLng = getTagValueByTagName("lng", nodeTemp);
			// Entries missing lat or lng are skipped; non-numeric values throw
			// NumberFormatException out of the method. The Location is created with the provider
			// name "passive".
			if (0 != strLat.length() && 0 != strLng.length()) {
				Location location = new Location("passive");
				location.setLatitude(Double.valueOf(strLat));
				location.setLongitude(Double.valueOf(strLng));
				return location;
			}
		}
		return null;
	}

	public static StoreAppGeneralUserInfo parseOAuthContact(Node n) {
		StoreAppGeneralUserInfo o = new StoreAppGeneralUserInfo();
		
		// The type tag selects how the rest is read; it is compared ignoring case with three
		// provider names, and any other type gives a contact with only the decoded name.
		String strProvider = getTagValueByTagName("type", n);
		
		try {
			// The name is URL-decoded as UTF-8, so "+" and %-escapes become plain characters.
			o.strName = URLDecoder.decode(getTagValueByTagName("name", n), "utf-8");
		} catch (UnsupportedEncodingException e) {
			o.strName = "";
		}
		
		if ("GOOGLE".equalsIgnoreCase(strProvider)) {
			o.setContactMethod(EnumContactMethod.GMAIL, getTagValueByTagName("email", n).toLowerCase());
			
			// A Google contact with no name is named after its lower-cased email.
			if (o.strName.length() == 0) {
				o.strName = o.getContactMethod(EnumContactMethod.GMAIL);
			}
		} else if ("FACEBOOK".equalsIgnoreCase(strProvider)) {
			o.setContactMethod(EnumContactMethod.FB, getTagValueByTagName("id", n));
			// The profile icon comes from the SimpleData element whose name attribute is iconUrl,
			// ignoring case; its value attribute holds the URL.
			NodeList nlGet = ((Element)n).getElementsByTagName(StoreAppCustomInfo.eV30STORESEARCHTAGS.SimpleData.name());
			for (int i = 0; i < nlGet.getLength(); i++) {
				Node ni = nlGet.item(i);
				NamedNodeMap nnClassic = ni.getAttributes();
			   	 
				if (nnClassic.getLength() > 0) {
					String strAttrName = "";
			   		for (int j = 0; j < nnClassic.getLength(); j++) {
			   			Node nj = nnClassic.item(j);
			   			
			   			if ("name".equalsIgnoreCase(nj.getNodeName())) {
			   				strAttrName =  nj.getNodeValue();
			   			}
			   			
			   			// The name attribute is remembered while the attributes are scanned, so
			   			// the value is taken only when the name attribute comes before the value
			   			// attribute in the map's order.
			   			if (StoreAppCustomInfo.eV30OAUTHRESULTTAGS.iconUrl.name().equalsIgnoreCase(strAttrName) && "value".equalsIgnoreCase(nj.getNodeName())) {
			   				o.strIconUrl = nj.getNodeValue();
			   			}
			   		}
				}
			}
		} else if ("DMT".equalsIgnoreCase(strProvider)) {
			// The third provider stores the email as given, without lower-casing, and uses the id
			// as the display name.
			o.addEmail(getTagValueByTagName("email", n));
			o.strName = getTagValueByTagName("id", n);
		}
		
		return o;
	}

	/**
	 * Parses every user element into a contact, in document order; none gives an empty list.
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

	/**
	 * Returns a contact only when the first result element's code is "200"; otherwise null.
	 */
	public static StoreAppGeneralUserInfo parseOAuthUserInfo(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName(StoreAppCustomInfo.eV30OAUTHRESULTTAGS.result.name());
		
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			
			if (getTagValueByTagName(StoreAppCustomInfo.eV30OAUTHRESULTTAGS.code.name(), n).equalsIgnoreCase("200")) {
				return parseOAuthContact(n);
			}
		}
		
		return null;
	}

	/**
	 * Maps the first Reason element's text to an eACCOUNTSYNCERRORCODE constant by exact name; an
	 * unknown reason or no Reason at all gives FAIL.
	 */
	public static StoreAppCustomInfo.eACCOUNTSYNCERRORCODE parseAccountSyncResult(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		NodeList nl = doc.getElementsByTagName("Reason");
		
		if (nl.getLength() > 0) {
			Node n = nl.item(0);
			
			try {
				return StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.valueOf(StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.class, getTagValue(n));
			} catch (IllegalArgumentException e) {
				return StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.FAIL;
			}
		}
		
		return StoreAppCustomInfo.eACCOUNTSYNCERRORCODE.FAIL;
	}

	public static AmstMainData parseAmstMainDataXml(String strContent) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strContent);
		// Everything is read under the first J element; without one the method returns null.
		NodeList nlGet = doc.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.J.name());
		
		if (nlGet.getLength() > 0) {
			Node n = nlGet.item(0);
			Element e = (Element)n;
			
			AmstMainData o = new AmstMainData();
			
			// Each PromoList supplies an imgpath prefix for its Promo images. Promos are keyed by
			// PROMOS_AId parsed as an integer, so a non-numeric id throws NumberFormatException
			// out of the method.
			NodeList nlPromoList = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.PromoList.name());
			
			for (int i = 0; i < nlPromoList.getLength(); i++) {
				Node nPromoList = nlPromoList.item(i);
				
				String strImgPath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.imgpath.name(), nPromoList);
				
				NodeList nlPromo = ((Element)nPromoList).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.Promo.name());
				
				for (int j = 0; j < nlPromo.getLength(); j++) {
					Node nPromo = nlPromo.item(j);
					
					TimeSaleInfo i664Promo = new TimeSaleInfo();
					i664Promo.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.PROMOS_AId.name(), nPromo);
					// Example: imgpath "promo/" and IMG "a.png" give "promo/a.png"; the prefix is
					// added even when empty.
					i664Promo.strImagePathName = strImgPath + getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.IMG.name(), nPromo);
					i664Promo.dtDuration.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV31TIMESALETAGS.TFD.name(), nPromo));
					i664Promo.dtDuration.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV31TIMESALETAGS.TED.name(), nPromo));
					o.ilhmTimeSaleHashMap.put(Integer.valueOf(i664Promo.strTitle), i664Promo);
				}
			}
			
			// M elements at any depth under J become announcements with a text and a display
			// window.
			NodeList nlMTag = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.M.name());
			
			for (int i = 0; i < nlMTag.getLength(); i++) {
				Node nMTag = nlMTag.item(i);
				
				AmstMainData.Announcement oAnnouncement = o.new Announcement();
				oAnnouncement.str = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TXT.name(), nMTag);
				oAnnouncement.startEndDateTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TFD.name(), nMTag));
				oAnnouncement.startEndDateTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.TED.name(), nMTag));
				
				o.alAnnouncement.add(oAnnouncement);
			}
			
			// FBLNK is found by recursive search from J, so it can sit at any depth.
			o.strSuggestAmstURL = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.FBLNK.name(), n);
			
			// Only the first BG is read; BPath is the image directory handed to parseBTag for
			// every banner, banners are keyed by action id, and move selects the pager movement,
			// defaulting to polling.
			NodeList nlBTagParent = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.BG.name());
			if (nlBTagParent.getLength() > 0) {
				Node nBTagParent = nlBTagParent.item(0);
				
				String strImagePath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.BPath.name(), nBTagParent);
				
				try {
					o.eViewPageType = Enum.valueOf(AmstMainData.EnumViewPagerMoveType.class, getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.move.name(), nBTagParent));	
				} catch (IllegalArgumentException iae) {
					o.eViewPageType = AmstMainData.EnumViewPagerMoveType.polling;
				}
				
				NodeList nlBTag = ((Element)nBTagParent).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.B.name());
				
				for (int i = 0; i < nlBTag.getLength(); i++) {
					Node nB = nlBTag.item(i);
					
					AmstMainBanner i664MainBanner = parseBTag(nB, strImagePath);
					o.ilhmAmstMainBanner.put(i664MainBanner.strActionID, i664MainBanner);
				}
			}
			
			if (Boolean.TRUE) {
				NodeList nlLVTag = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.LV.name());
				
				// The promotion list is rebuilt from the first LV only: it is cleared, then each
				// CELL adds one entry whose ELEM children are parsed by parseIM with LV's imgpath
				// as the fallback image directory.
				if (nlLVTag.getLength() > 0) {
					ArrayList<PromotionCellData> alAmstPromoList = o.alAmstPromoList;
					alAmstPromoList.clear();
					
					Node nLVTag = nlLVTag.item(0);
					
					String strImagePath = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.imgpath.name(), nLVTag);
					
					NodeList nlCELL = ((Element)nLVTag).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.CELL.name());
					
					for (int i = 0; i < nlCELL.getLength(); i++) {
						Node nCELL = nlCELL.item(i);
						
						PromotionCellData celData = new PromotionCellData();
						
						try {
							// An unknown TYPE leaves the cell's default type.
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
		
		return null;
	}

	/**
	 * Returns the first banner of the first BG under the first J, parsed with BPath as image
	 * directory; null when any of these is missing.
	 */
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
					return parseBTag(nlBTag.item(0), strImagePath);
				}
			}
		}
		
		return null;
	}

	public static AmstMainBanner parseBTag(Node nBTag, String strImagePath) {
		AmstMainBanner i664MainBanner = new AmstMainBanner();
		i664MainBanner.strImagePath = strImagePath;
		
		try {
			// The action attribute decides which block below fills the banner; an unknown or
			// missing action gives NONE, which falls through to the chain-store branch at the end.
			i664MainBanner.eActionType = EnumActionType.valueOf(EnumActionType.class, getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.action.name(), nBTag));
		} catch (IllegalArgumentException iae) {
			i664MainBanner.eActionType = EnumActionType.NONE;
		}
		
		// AID, AFD and AED are read for every action type.
		i664MainBanner.strActionID = getTagValueByTagName("AID", nBTag);
		i664MainBanner.startEndDateTime.dtStartDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("AFD", nBTag));
		i664MainBanner.startEndDateTime.dtEndDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("AED", nBTag));
		
		// youtube, webview and facebook banners keep a link URL and an image file name.
		if (i664MainBanner.eActionType == EnumActionType.youtube || i664MainBanner.eActionType == EnumActionType.webview || i664MainBanner.eActionType == EnumActionType.facebook) {
			i664MainBanner.strActionURL = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.URL.name(), nBTag);
			i664MainBanner.strImageFileName = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.IMG.name(), nBTag);
		} else if (i664MainBanner.eActionType == EnumActionType.reward) {
			i664MainBanner.strTitle = getTagValueByTagName("TXT", nBTag);
			// Reward banners start with the DOWNLOADED point card status.
			i664MainBanner.ePointCardStatus = StoreAppCustomInfo.eCOUPONSTATE.DOWNLOADED;
			i664MainBanner.strImageFileName = getTagValueByTagName("IMG", nBTag);
			i664MainBanner.strPointCardTitle = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.RewardTitle.name(), nBTag);
			i664MainBanner.eCANCONVERTTOCOUPON = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.ReConvertible.name(), nBTag));
			
			try {
			i664MainBanner.ePointCardType = Enum.valueOf(AmstMainBanner.EnumPointCardType.class, getTagValueByTagName("RewardType", nBTag));	
			} catch (IllegalArgumentException iae) {	
				// An unknown RewardType falls back to LD.
				i664MainBanner.ePointCardType = AmstMainBanner.EnumPointCardType.LD;
			}
			
			i664MainBanner.strPointCardDesc = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.RewardTxt.name(), nBTag);
			try {
				i664MainBanner.iTotalPointCardPoints = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.TotalRewardPoints.name(), nBTag));
			} catch (NumberFormatException nfe) {
				i664MainBanner.iTotalPointCardPoints = 0;
			}
			i664MainBanner.cPointCardLotteryDateTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName("LuckyDrawTime", nBTag));
			
			i664MainBanner.strPointCardActionType = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.ActionType.name(), nBTag);
			i664MainBanner.strPointCardActionName = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.ActionName.name(), nBTag);
			i664MainBanner.strPointCardCouponType = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.CouponType.name(), nBTag);
			
			NodeList nlSGsParent = ((Element)nBTag).getElementsByTagName(StoreAppCustomInfo.eV30REWARDTAGS.StoreGroup.name());
			
			// Each StoreGroup has index i: its stores go into ilhmPointCardStoreGroup under i, and
			// its VaildRewardPoints (0 when not numeric) and a starting count of 0 are appended to
			// alGroupValidPoints and alGroupPoints. Example: groups with 5 and 8 give keys 0 and 1
			// and valid points 5 then 8 when the lists start empty.
			for (int i = 0; i < nlSGsParent.getLength(); i++) {
				Node nSGsParent = nlSGsParent.item(i);
				
				int iVP = 0;
				try {
					iVP = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.VaildRewardPoints.name(), nSGsParent));
				} catch (NumberFormatException nfe) {
					// Ignore.
				}
				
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
					// The store phone doubles as its SIP account.
					o.strSipAccount = getTagValueByTagName(StoreAppCustomInfo.eV30REWARDTAGS.StorePhoneNumber.name(), nSGs);
					o.strPhone = o.strSipAccount;
					
					alSG.add(o);
				}
				
				i664MainBanner.alGroupValidPoints.add(iVP);
				i664MainBanner.alGroupPoints.add(0);
			}
		} else if (i664MainBanner.eActionType == EnumActionType.couponList || i664MainBanner.eActionType == EnumActionType.coupon) {
			// Coupon banners take their image from ActionBanner instead of IMG, and each
			// CouponItem becomes a coupon whose image gets the banner's image directory as prefix.
			i664MainBanner.strImageFileName = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ActionBanner.name(), nBTag);
			i664MainBanner.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ActionTitle.name(), nBTag);
			i664MainBanner.strDesc = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ActionContent.name(), nBTag);
			
			NodeList nlGet2 = ((Element)nBTag).getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.CouponItem.name());
			if (nlGet2.getLength() > 0) {
				for (int i = 0; i < nlGet2.getLength(); i++) {
					Node n2 = nlGet2.item(i);
					i664MainBanner.alCouponList.add(parseBannerGetCoupon(n2, i664MainBanner.strImagePath));
				}
			}
		} else {
			// img banners carry only an image file name.
			if (i664MainBanner.eActionType == EnumActionType.img) {
				i664MainBanner.strImageFileName = getTagValueByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.IMG.name(), nBTag);
			} else {
				Element e = (Element)nBTag;
				// Any other action is read as a chain-store list: the first ListItem's StoreBanner
				// and PagingTitle attributes give the image and page title, and every SubItem adds
				// a store.
				NodeList nlListItem = e.getElementsByTagName(StoreAppCustomInfo.eV30ACTIVITYTAGS.ListItem.name());
				
				if (nlListItem.getLength() > 0) {
					Node nListItem = nlListItem.item(0);
					
					i664MainBanner.strImageFileName = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.StoreBanner.name(), nListItem);
					i664MainBanner.strChainListPageTitle = getAttrValueByAttrName(StoreAppCustomInfo.eV30ACTIVITYTAGS.PagingTitle.name(), nListItem);
				}
				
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
	 * Returns the first ReceiptSN text, or "" when there is none.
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
	 * Returns the first IOSV text, or "" when there is none.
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

	/**
	 * Reads the payment fields from the first multiRef element of the SOAP response and returns
	 * null when there is none. A non-numeric authAmnt keeps the default amount; the other fields
	 * are strings, "" when missing.
	 */
	public static AcerCDPaySOAPResponse parseUBCDPaySOAPResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException{
		AcerCDPaySOAPResponse rtn = null;
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("multiRef");
		if (nodes.getLength() > 0) {
			rtn = new AcerCDPaySOAPResponse();
			Node node = nodes.item(0);
			rtn.strAgreementID = getTagValueByTagName("agreementID", node);
			rtn.strApproveCode = getTagValueByTagName("approveCode", node);
			try {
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
 		// Each attribute fills one field chosen by the position of its upper-cased, trimmed name
 		// in eV20ATTS, so reordering that enum changes which field each attribute fills. Names
 		// without a constant throw IllegalArgumentException, caught at the end of the loop body.
 		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
			try {
				// dispatch on the attribute's position in eV20ATTS
				switch(Enum.valueOf(StoreAppCustomInfo.eV20ATTS.class, attr.getNodeName().trim().toUpperCase()).ordinal()) {
				case 1:
					rtn.strID = attr.getNodeValue();
					break;
				// Position 2 is the start date-time in the "MM/dd/yyyy HH:mm" pattern; on any
				// failure the start stays at the server-corrected now assigned first.
				case 2:
				{
					try {
						// An empty value is overwritten in the DOM attribute node itself, so later
						// readers of this node see the replacement text.
						if (attr.getNodeValue()!=null && attr.getNodeValue().length()==0) {
							attr.setNodeValue("00:00:00");
						}
						rtn.dtDurationDate.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
						rtn.dtDurationDate.dtStartDateTime.setTime(DATETIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
					}
					break;
				}
				// Position 3 is the end date-time, read the same way as the start.
				case 3:
				{	
					try {
						if (attr.getNodeValue()!=null && attr.getNodeValue().length()==0) {
							attr.setNodeValue("23:59:59");
						}
						rtn.dtDurationDate.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
						rtn.dtDurationDate.dtEndDateTime.setTime(DATETIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
					}
					break;
				}
				// Position 4 is the daily start time; the "HH:mm:ss" pattern yields that clock
				// time on the epoch day, and a bad value falls back to millisecond 0.
				case 4:
				{
					rtn.dtDurationTime.dtStartDateTime = StoreAppUtils.getSIPServerCorrectedNow();
					try {
						rtn.dtDurationTime.dtStartDateTime.setTime(TIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
						rtn.dtDurationTime.dtStartDateTime.setTimeInMillis(0);
					}
					break;
				}
				// Position 5 is the daily end time; a bad value falls back to 23:59:59 parsed with
				// the same pattern.
				case 5:
				{
					rtn.dtDurationTime.dtEndDateTime = StoreAppUtils.getSIPServerCorrectedNow();
					Date defaultEnd = null;
					try {
						defaultEnd = TIME_FORMAT.parse("23:59:59");
						rtn.dtDurationTime.dtEndDateTime.setTime(TIME_FORMAT.parse(attr.getNodeValue()));
					} catch (Exception e) {
						if (defaultEnd!=null) {
							rtn.dtDurationTime.dtEndDateTime.setTime(defaultEnd);
						}
					}
					break;
				}
				// Position 6 is the bound store type, upper-cased and trimmed; an unknown value
				// sets null.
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
				// Position 7 is a priority that keeps its default when not numeric; position 8
				// copies the weekday text and position 15 the image path.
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
		
		// When the end time is earlier than the start, one day is added to the end: start 22:00
		// and end 02:00 give a window ending at 02:00 on the following day.
		if (rtn.dtDurationTime.dtEndDateTime.before(rtn.dtDurationTime.dtStartDateTime)) {
			rtn.dtDurationTime.dtEndDateTime.add(Calendar.DATE, 1);
		}
		rtn.strCascading = getTagValueByTagName(eV20TAGS.C.name(), node);
		
		rtn.strBindFunction = getTagValueByTagName(eV20TAGS.FN.name(), node);
		rtn.strSlogan = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV20TAGS.SG.name(), node));
		rtn.strDesc = StoreAppUtils.replaceMacCRToLF(getTagValueByTagName(eV20TAGS.MSG.name(), node));
		rtn.strBindFunctionParameters = getTagValueByTagName(eV20TAGS.PM.name(), node);
		// Only the first SC element is read; its CP, DK and MAX attributes are matched by
		// upper-cased name and other attributes are skipped.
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
		
		rtn.ilhmItemRemainAndLimit.clear();
		// Each F19 gives the stock and purchase limit of one product, keyed by PID. The limit is
		// capped by stock: LQ 3 with LC 5 gives 3, LQ 0 or less gives 0, and LQ 8 with LC 5 keeps
		// 5.
		nodes = ((Element) node).getElementsByTagName(eV20TAGS.F19.name());
		for (int i=0; i<nodes.getLength(); i++) {
			node = nodes.item(i);
			String strCode = getTagValueByTagName(eV20TAGS.PID.name(), node);
			TimeSaleStock ds = new TimeSaleStock();
			try {
				ds.iStock = Integer.valueOf(getTagValueByTagName(eV20TAGS.LQ.name(), node));
				ds.iMaxBuy = Integer.valueOf(getTagValueByTagName(eV20TAGS.LC.name(), node));
				if (ds.iStock < ds.iMaxBuy) {
					if (ds.iStock > 0) {
						ds.iMaxBuy = ds.iStock;
					} else {
						ds.iMaxBuy = 0;
					}
				}
				ds.strUnit = getTagValueByTagName(eV20TAGS.UNIT.name(), node);
				// An entry is stored only when PID is non-empty and both LQ and LC are numbers;
				// otherwise it is dropped.
				if (strCode.length() > 0) {
					rtn.ilhmItemRemainAndLimit.put(strCode, ds);
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return rtn;
	}

	/**
	 * Returns the coupon described by the first PARAM element, or null when there is none or
	 * anything throws.
	 */
	public static CouponDetails parseBannerGetCoupon(String strValue){
		CouponDetails rtn = null;
		try {
			Document doc = getDOMParser(strValue);
			NodeList nodes = doc.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
			if (nodes.getLength() > 0) {
				rtn = parseBannerGetCoupon(nodes.item(0));
			}
		} catch (Exception e) {
			// leave rtn null
		}
		return rtn;
	}

	/**
	 * Same as the public Node overload with no image directory.
	 */
	private static CouponDetails parseBannerGetCoupon(Node node){
		return parseBannerGetCoupon(node, null);
	}

	public static CouponDetails parseBannerGetCoupon(Node node, String strImageURL){
        // A null directory becomes "", so the image path is just the CouponImg value.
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
			// IsValue is an index into EnumCouponKind.values(); a non-number or out-of-range index
			// is printed and leaves the default kind.
			rtn.eCouponKind = CouponDetails.EnumCouponKind.values()[Integer.valueOf(getTagValueByTagName(eV20COUPONCONTENTTAGS.IsValue.name(), node))];
		} catch (Exception e) {
			e.printStackTrace();
		}	
		rtn.strCouponId = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponID.name(), node); 
		rtn.strCouponType = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponType.name(), node); 
		rtn.strCouponName = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponName.name(), node); 
		rtn.strIssuer = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponIssuer.name(), node); 
		rtn.strRules = getTagValueByTagName(eV20COUPONCONTENTTAGS.CouponInfo.name(), node); 
		// The state is read through the status-query tag name CouponState; a USED state from the
		// server is stored as USEDANDSERVERUPDATED.
		rtn.eStatus = eCOUPONSTATE.fromString(getTagValueByTagName(eV20COUPONSTATUSQUERYTAGS.CouponState.name(), node));
		if (rtn.eStatus==eCOUPONSTATE.USED) {
			rtn.eStatus = eCOUPONSTATE.USEDANDSERVERUPDATED;
		}
		rtn.strStoreList = getTagValueByTagName(eV20COUPONCONTENTTAGS.StoreList.name(), node);
		rtn.strStorePhoneList = getTagValueByTagName(eV20COUPONCONTENTTAGS.StorePhoneList.name(), node);
		rtn.strImgPathName = getTagValueByTagName(eV20COUPONCONTENTTAGS.Img.name(), node); 
		rtn.strUsedAt = getTagValueByTagName(eV20COUPONCONTENTTAGS.UsedAt.name(), node);
		rtn.strUsedDateTime = getTagValueByTagName(eV20COUPONCONTENTTAGS.UsedDate.name(), node);
		rtn.dtTimeStamp = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(eV20COUPONCONTENTTAGS.Claim_TS.name(), node));
		// The Type tag feeds eQRTextDontEncode through EnumYesNo.parse.
		rtn.eQRTextDontEncode = EnumYesNo.parse(getTagValueByTagName(eV20COUPONCONTENTTAGS.Type.name(), node));
		rtn.strQRText = getTagValueByTagName(eV20COUPONCONTENTTAGS.QRCode.name(), node);
		rtn.strQRDisplayText = getTagValueByTagName(eV20COUPONCONTENTTAGS.Display.name(), node);
	
		// The first P element holds the promotion rules, parsed by parsePromotions and also kept
		// as serialized XML in strRawXml; without a P the default detail stays.
		NodeList nodes = ((Element) node).getElementsByTagName(eV20TAGS.P.name());
		if (nodes.getLength()>0) {
			node = nodes.item(0);
			rtn.mCouponDetail = parsePromotions(node);
			rtn.strRawXml = StoreAppUtils.DomNoteToXmlString(node);
		}
		
		// Content without a CouponID gives null, which parseCouponListXml filters out.
		if (rtn.strCouponId.length()>0) {
			return rtn;
		}
		return null;
	}

	/**
	 * Returns the company name from CONAME when the first ExecuteResult's Result is "success"
	 * ignoring case; otherwise "".
	 */
	public static String parseVATCertResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		String rtn = "";
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("ExecuteResult");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			String errorcode = getTagValueByTagName("Result", node);
			if ("success".equalsIgnoreCase(errorcode)) {
				rtn = getTagValueByTagName("CONAME", node);
			}
		}
		return rtn;
	}

	/**
	 * The EncodeString text is Base64-decoded, decrypted with StoreAppUtils.DecryptAES and turned
	 * into a String with the platform default charset; a null decryption result gives "". Invalid
	 * Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
	 */
	public static String parseCouponQRCodeResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		String rtn = "";
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("EncodeString");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			final byte rawbytes[] = Base64.decode(getTagValue(node), Base64.DEFAULT);
			byte []codebytes = StoreAppUtils.DecryptAES(rawbytes);
			if (codebytes!=null) {
				rtn = new String(codebytes);
			}
		}
		return rtn;
	}

	/**
	 * Always returns an object: on success the first Mstore fills the names and SIP accounts and
	 * iErrorcode is 0; otherwise iErrorcode comes from an ErrorCode tag anywhere in the document,
	 * or -1 when it is missing or not a number.
	 */
	public static StoreAppStoreInfo parseQueryMainCompanyInfoResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("Mstore");
		StoreAppStoreInfo info = new StoreAppStoreInfo();
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			info.strName = getTagValueByTagName("bn", node);
			info.strHQName = getTagValueByTagName("n", node);
			info.strHQsipAccount = getTagValueByTagName("s", node);
			// The s value is stored both as the headquarters SIP account and as the store's own
			// SIP account.
			info.strSipAccount = getTagValueByTagName("s", node);
			info.iErrorcode = 0;
		} else {
			try {
				info.iErrorcode = Integer.valueOf(getTagValueByTagName("ErrorCode", doc));
			} catch (NumberFormatException e) {
				info.iErrorcode = -1;
			}
		}
		return info;
	}

	public static StoreAppVIPUserInfo parseQueryVIPInfoResult(final String strValue) {
		// Everything before the XML declaration "<?" is dropped before parsing; input without it
		// makes substring throw, outside the try below.
		String strXML = strValue.substring(strValue.indexOf("<?"));
		StoreAppVIPUserInfo rtn = null;
		try {
			Document doc = getDOMParser(strXML);
			NodeList nodes = doc.getElementsByTagName("MemberInfo");
			// No MemberInfo, or an empty MemberID below, gives null.
			if (nodes.getLength() <= 0) {
				return rtn;
			} else {
				rtn = new StoreAppVIPUserInfo();
			}
			Node node = nodes.item(0);


            rtn.strVIPId = getTagValueByTagName("MemberID", node);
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
			// CenterMobile is stored as the region id.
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
			// eValid is set to YES only after every field was read; an exception earlier returns
			// the partly filled object with its default validity.
			rtn.eValid = EnumYesNo.YES;
		} catch (Exception e) {
			
		}
		
		return rtn;
	}

	/**
	 * Returns company details only when the first companyInfo's Result is "success" ignoring case,
	 * otherwise null. loginType is upper-cased to find an EnumAccountSyncType constant and leaves
	 * eRegMode unset when none matches.
	 */
	public static UBNInfo parseQueryUBNInfoResult(final String strValue) throws SAXException, XmlPullParserException, IOException, DOMException {
		UBNInfo rtn = null;
		Document doc = getDOMParser(strValue);
		NodeList nodes = doc.getElementsByTagName("companyInfo");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			String errorcode = getTagValueByTagName("Result", node);
			if ("success".equalsIgnoreCase(errorcode)) {
				rtn = new UBNInfo();
				rtn.strName = getTagValueByTagName("companyName", node);
				rtn.strUBN = getTagValueByTagName("companyId", node);
				rtn.strEmailDomain = getTagValueByTagName("domain", node);
				rtn.strIconPathName = getTagValueByTagName("companyIcon", node);
				try {
					rtn.eRegMode = Enum.valueOf(EnumAccountSyncType.class, getTagValueByTagName("loginType", node).toUpperCase());
				} catch (Exception e) {
					// just ignore, don't take care.
				}
			}
		}
		return rtn;
	}

	public static TimeSaleInfo parseQueryTimeSaleInfoResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		TimeSaleInfo info;
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		// Only the first activity element is read; none gives null.
		NodeList nl = doc.getElementsByTagName( eV31TIMESALETAGS.activity.name() );
		if( nl.getLength() > 0 )
		{
			info = new TimeSaleInfo();
			int i;
			Node child;
			NodeList nlChild;
			String strPicPath;
			String strPicPathName;

			Element e = ( Element )nl.item( 0 );
			// imgpath is the default image directory for the banner image and the cells.
			strPicPath = StoreAppXmlParser.getAttrValueByAttrName( eV31TIMESALETAGS.imgpath.name(), e );
			info.strTitle = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.name.name(), e );
			info.strDesc = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.info.name(), e );
			info.dtDuration.dtStartDateTime = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.TFD.name(), e ) );
			info.dtDuration.dtEndDateTime = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.TED.name(), e ) );

			strPicPathName = "";
			nlChild = e.getElementsByTagName( eV31TIMESALETAGS.SG.name() );
			if( nlChild.getLength() > 0 )
			{
				child = nlChild.item( 0 );
				// A non-empty SPath on the first SG replaces imgpath for cell images only: with
				// imgpath "a/" and SPath "b/", a p_img "x.png" gives "b/x.png", while an empty
				// SPath gives "a/x.png".
				strPicPathName = StoreAppXmlParser.getAttrValueByAttrName( eV31TIMESALETAGS.SPath.name(), child );
			}
			info.strImagePathName = strPicPath + StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.b_img.name(), e );
			
			nlChild = e.getElementsByTagName( eV31TIMESALETAGS.cell.name() );
			if( nlChild.getLength() > 0 )
			{
				for( i = 0; i < nlChild.getLength(); i++ )
				{
					child = nlChild.item( i );

					// Each cell gets the activity's duration through its constructor.
					TimeSaleCell cell = new TimeSaleCell( info.dtDuration );

					cell.strStoreID = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.store_phone.name(), child );
					cell.strStoreName = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.NM.name(), child );
					cell.strItemID = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.product_id.name(), child );
					cell.strItemName = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.product_name.name(), child );

					cell.strImagePathName = ( ( ( strPicPathName.length() > 0 )? strPicPathName : strPicPath ) + StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.p_img.name(), child ) );

					// RP, DP and limited_quantity are parsed without a catch, so a missing or
					// non-numeric value throws NumberFormatException out of the method.
					cell.dPrize = Double.valueOf( StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.RP.name(), child ) );

					cell.dPromoPrize = Double.valueOf( StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.DP.name(), child ) );

					cell.timeSaleStock.iStock = Integer.valueOf( StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.limited_quantity.name(), child ) );
					cell.timeSaleStock.strUnit = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.unit.name(), child );

					info.alCells.add( cell );
				}
			}
		}
		else
		{
			info = null;
		}

		return info;
	}

	/**
	 * True only when the first element named by eV31BOOKINGTAGS.resule has the text "success",
	 * ignoring case.
	 */
	public static boolean parseBookingResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( eV31BOOKINGTAGS.resule.name() );
		return ( ( nl.getLength() > 0 ) && "success".equalsIgnoreCase( StoreAppXmlParser.getTagValue( nl.item( 0 ) ) ) );
	}

	/**
	 * Parses the first MemberLevelUp element; the brand id is the first MainStorePhone text, else
	 * the first pid text, else "". Returns null when there is no MemberLevelUp.
	 */
	public static StoreAppVIPUserInfo parseVIPLevelCange( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		StoreAppVIPUserInfo info = null;

		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( "MemberLevelUp" );
		NodeList nlStore = doc.getElementsByTagName( "MainStorePhone" );
		NodeList nlBrand = doc.getElementsByTagName( "pid" );
		if( nl.getLength() > 0 )
		{
			if( nlStore.getLength() > 0 )
			{
				info = StoreAppXmlParser.parseVIPLevelCange( nl, StoreAppXmlParser.getTagValue( nlStore.item( 0 ) ) );
			}
			else if( nlBrand.getLength() > 0 )
			{
				info = StoreAppXmlParser.parseVIPLevelCange( nl, StoreAppXmlParser.getTagValue( nlBrand.item( 0 ) ) );
			}
			else
			{
				info = StoreAppXmlParser.parseVIPLevelCange( nl );
			}
		}

		return info;
	}

	public static StoreAppVIPUserInfo parseVIPLevelCange( NodeList nl )
	{
		return StoreAppXmlParser.parseVIPLevelCange( nl, "" );
	}

	/**
	 * Returns null when both MemberID and CardNumber are empty; eValid becomes YES only when
	 * MemberID is present, so a card-only record keeps its default validity. Non-numeric
	 * MemberLevel or BonusPoints keep their defaults.
	 */
	public static StoreAppVIPUserInfo parseVIPLevelCange( NodeList nl, String strBrandId )
	{
		StoreAppVIPUserInfo info = null;

		if( nl.getLength() > 0 )
		{
			info = new StoreAppVIPUserInfo();

			Node node = nl.item( 0 );
			info.strBrandId = strBrandId;
			info.strVIPId = StoreAppXmlParser.getTagValueByTagName( "MemberID", node );
			info.cTimeStamp = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "TimeStamp", node ).trim() );
			info.strLevel = StoreAppXmlParser.getTagValueByTagName( "LevelName", node );
			try
			{
				info.iLevel = Integer.valueOf( StoreAppXmlParser.getTagValueByTagName( "MemberLevel", node ) );
			}
			catch ( NumberFormatException e )
			{
			}
			info.strRegion = StoreAppXmlParser.getTagValueByTagName( "RegionName", node );
			info.strRegionId = StoreAppXmlParser.getTagValueByTagName( "RegionPhoneNumber", node );
			info.strEmail = StoreAppXmlParser.getTagValueByTagName( "MemberEmailAddress", node );
			info.strMobile = StoreAppXmlParser.getTagValueByTagName( "MemberPhoneNumber", node );
			info.strIMTitle = StoreAppXmlParser.getTagValueByTagName( "Title", node );
			info.strIMId = StoreAppXmlParser.getTagValueByTagName( "SequenceNumber", node );
			info.strVIPCardSN = StoreAppXmlParser.getTagValueByTagName( "CardNumber", node );
			try
			{
				info.dTotalBonus = Double.valueOf( StoreAppXmlParser.getTagValueByTagName( "BonusPoints", node ) );
			}
			catch ( NumberFormatException e )
			{
			}

			if( ( info.strVIPId.length() == 0 ) && ( info.strVIPCardSN.length() == 0 ) )
				return null;
			else if( info.strVIPId.length() > 0 )
				info.eValid = EnumYesNo.YES;
		}

		return info;
	}

	/**
	 * Returns one entry per lowercase "cell" element, since getElementsByTagName is
	 * case-sensitive; XML errors are caught and printed, and an empty list is returned.
	 */
	public static ArrayList<PointsHistory> parsePointsHistory( String strXML )
	{
		ArrayList<PointsHistory> al = new ArrayList<PointsHistory>();

		try
		{
			Document doc = StoreAppXmlParser.getDOMParser( strXML );
			NodeList nl = doc.getElementsByTagName( "cell" );
			for( int i = 0; i < nl.getLength(); i++ )
			{
				PointsHistory info = new PointsHistory();
				Node node = nl.item( i );
				info.strOrderId = StoreAppXmlParser.getTagValueByTagName( "OrderID", node );
				info.cTimeStamp = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "TimeStamp", node ).trim() );
				try
				{
					// A non-numeric CostList leaves dPoints at its default.
					info.dPoints = Double.valueOf( StoreAppXmlParser.getTagValueByTagName( "CostList", node ) );
				}
				catch ( NumberFormatException e )
				{
				}
				al.add( info );
			}
		}
		catch ( DOMException e )
		{
			e.printStackTrace();
		}
		catch ( SAXException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		return al;
	}

	/**
	 * Returns the RegularAmount and TravelAmount texts from the first FundList, in that order.
	 * Without a FundList the lookup on the null node throws; the catch prints it and the list
	 * comes back empty.
	 */
	public static ArrayList<String> parsePoints( String strXML )
	{
		ArrayList<String> al = new ArrayList<String>();

		try
		{
			Document doc = StoreAppXmlParser.getDOMParser( strXML );
			NodeList nl = doc.getElementsByTagName( "FundList" );

			Node node = nl.item( 0 );

			al.add( StoreAppXmlParser.getTagValueByTagName( "RegularAmount", node ) );
			al.add( StoreAppXmlParser.getTagValueByTagName( "TravelAmount", node ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return al;
	}

	/**
	 * Always returns an object; an exception is printed and leaves the fields filled up to that
	 * point.
	 */
	public static StoreAppInfo parseAppInfoResult( String strXML )
	{
		StoreAppInfo info = new StoreAppInfo();
		try
		{
			Document doc = StoreAppXmlParser.getDOMParser( strXML );
			NodeList nl = doc.getElementsByTagName( "BI" );
			if( nl.getLength() > 0 )
			{
				Node child = nl.item( 0 );
				info.alNews.clear();

				// alNews is replaced by a new list of every ANN text under BI.
				info.alNews = StoreAppXmlParser.getMultipleTagValueByTagName( child, "ANN" );

				// LD is searched from the document root, not from BI.
				info.strEULA = StoreAppXmlParser.getTagValueByTagName( "LD", doc );
				info.strGCMProjectId = StoreAppXmlParser.getTagValueByTagName( "GPI", child );
				info.strAppDownloadUrl = StoreAppXmlParser.getTagValueByTagName( "DLU", child );
				info.strMemberRightUrl = StoreAppXmlParser.getTagValueByTagName( "ARU", child );
				info.strQandAUrl = StoreAppXmlParser.getTagValueByTagName( "QAU", child );

				Node subChild;
				NodeList subNl;
				Element elementChild = ( Element )child;
				subNl = elementChild.getElementsByTagName( "BCELL" );
				for( int i = 0; i < subNl.getLength(); i++ )
				{
					subChild = subNl.item( i );
					StoreAppBrandInfo brandInfo = new StoreAppBrandInfo();

					brandInfo.strBrandName = StoreAppXmlParser.getTagValueByTagName( "BN", subChild );
					brandInfo.strBrandUBN = StoreAppXmlParser.getTagValueByTagName( "VN", subChild );
					// Brands are stored in ilhmBrandInfos under their PH value.
					brandInfo.strBrandId = StoreAppXmlParser.getTagValueByTagName( "PH", subChild );
					brandInfo.strWebUrl = StoreAppXmlParser.getTagValueByTagName( "WU", subChild );
					brandInfo.strFBAppId = StoreAppXmlParser.getTagValueByTagName( "FID", subChild );
					brandInfo.strFBRedirectUrl = StoreAppXmlParser.getTagValueByTagName( "FRU", subChild );
					brandInfo.strFBFansUrl = StoreAppXmlParser.getTagValueByTagName( "FFU", subChild );
					brandInfo.strBlogUrl = StoreAppXmlParser.getTagValueByTagName( "BU", subChild );

					String strTime = StoreAppXmlParser.getTagValueByTagName( "VE", subChild );
					// An empty VE leaves cValidUntil null.
					if( strTime.length() > 0 )
						brandInfo.cValidUntil = StoreAppUtils.getCalendarFromStr( strTime );
					else
						brandInfo.cValidUntil = null;

					brandInfo.strDesc = StoreAppXmlParser.getTagValueByTagName( "DES", subChild );
					brandInfo.strBrandIconPathName = StoreAppXmlParser.getTagValueByTagName( "BLU", subChild );
					brandInfo.strFBAppIconPathName = StoreAppXmlParser.getTagValueByTagName( "FLU", subChild );
					brandInfo.strBrandPicPathName = StoreAppXmlParser.getTagValueByTagName( "BIU", subChild );
					brandInfo.strVipRightUrl = StoreAppXmlParser.getTagValueByTagName( "MRU", subChild );

					brandInfo.ilhmVIPLevels.clear();
					Node subSubChild;
					NodeList subSubNl;
					Element subElement = ( Element )subChild;
					subSubNl = subElement.getElementsByTagName( "MCELL" );
					for( int k = 0; k < subSubNl.getLength(); k++ )
					{
						subSubChild = subSubNl.item( k );
						VIPLevelInfo vipLevelInfo = new VIPLevelInfo();

						try
						{
							// VIP levels are keyed by LV; entries with a non-numeric LV keep the
							// default level and so use the same default key.
							vipLevelInfo.iLevel = Integer.valueOf( StoreAppXmlParser.getTagValueByTagName( "LV", subSubChild ) );
						}
						catch ( Exception e )
						{
						}
						vipLevelInfo.strLevel = StoreAppXmlParser.getTagValueByTagName( "NM", subSubChild );
						vipLevelInfo.strVIPCardImagePathName = StoreAppXmlParser.getTagValueByTagName( "IURL", subSubChild );

						brandInfo.ilhmVIPLevels.put( vipLevelInfo.iLevel, vipLevelInfo );
					}

					info.ilhmBrandInfos.put( brandInfo.strBrandId, brandInfo );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * After success Result holds "id,level": "A12,3" sets strVIPId "A12", iLevel 3 and marks the
	 * record valid. An empty Result gives an empty record, and a non-empty value without a comma
	 * gives null.
	 */
	public static StoreAppVIPUserInfo parseVIPRegiseterResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		StoreAppVIPUserInfo info = null;
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( "ExecuteResult" );
		if( nl.getLength() > 0 )
		{
			Node child = nl.item( 0 );
			NodeList subNl = ( ( Element )child ).getElementsByTagName( "Result" );
			if( subNl.getLength() > 0 )
			{
				String strResult = StoreAppXmlParser.getTagValue( subNl.item( 0 ) );

				String strSplit[] = strResult.split( "," );
				if( ( strResult.length() == 0 ) || ( strSplit.length > 1 ) )
				{
					info = new StoreAppVIPUserInfo();
					if( strSplit.length > 1 )
					{
						// The card number is read from EntityCardNumber at any depth under
						// ExecuteResult.
						info.strVIPCardSN = StoreAppXmlParser.getTagValueByTagName( "EntityCardNumber", child );
						info.strVIPId = strSplit[0];

						// second field holds the VIP level
						try
						{
							info.iLevel = Integer.valueOf( strSplit[1] );

							// eValid stays at its default when the level is not a number.
							info.eValid = EnumYesNo.YES;
						}
						catch ( Exception e )
						{
						}
					}
				}
			}
		}
		return info;
	}

	/**
	 * Returns one tracked item per CELL under the first TL, or an empty list without a TL; a
	 * non-numeric DP or BP leaves that price out of ilhmDPrize.
	 */
	public static ArrayList<StoreAppTrackingItem> parseQueryItemTrackingResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		ArrayList<StoreAppTrackingItem> alItems = new ArrayList<StoreAppTrackingItem>();

		Node subChild;
		NodeList subNl;
		NodeList nl = doc.getElementsByTagName( "TL" );
		if( nl.getLength() > 0 )
		{
			// 追蹤商品清單
			subNl = ( ( Element )nl.item( 0 ) ).getElementsByTagName( "CELL" );
			for( int i = 0; i < subNl.getLength(); i++ )
			{
				subChild = subNl.item( i );
				StoreAppTrackingItem item = new StoreAppTrackingItem();
				item.strItemSN = StoreAppXmlParser.getTagValueByTagName( "ID", subChild );
				item.strStoreId = StoreAppXmlParser.getTagValueByTagName( "PH", subChild );
				item.strName = StoreAppXmlParser.getTagValueByTagName( "N", subChild );
				try
				{
					item.ilhmDPrize.put( EnumPrizeType.PROMOTION, Double.valueOf( StoreAppXmlParser.getTagValueByTagName( "DP", subChild ) ) );
				}
				catch ( Exception e )
				{
				}
				try
				{
					item.ilhmDPrize.put( EnumPrizeType.BONUS, Double.valueOf( StoreAppXmlParser.getTagValueByTagName( "BP", subChild ) ) );
				}
				catch ( Exception e )
				{
				}
				item.strImagePathName = StoreAppXmlParser.getTagValueByTagName( "IMG", subChild );
				item.cWhenAdd = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "TIME", subChild ) );

				alItems.add( item );
			}
		}

		return alItems;
	}

	/**
	 * One rating per "Cell" element anywhere in the document; starCount is parsed without a catch,
	 * so a non-numeric value throws NumberFormatException out of the method.
	 */
	public static ArrayList<StoreAppItemRating> parseGetItemRatingsResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		ArrayList<StoreAppItemRating> alItemRatings = new ArrayList<StoreAppItemRating>();

		Node subChild;
		NodeList subNl;
		subNl = doc.getElementsByTagName( "Cell" );
		for( int i = 0; i < subNl.getLength(); i++ )
		{
			StoreAppItemRating item = new StoreAppItemRating();

			subChild = subNl.item( i );
			item.strName = StoreAppXmlParser.getTagValueByTagName( "username", subChild );
			item.strComment = StoreAppXmlParser.getTagValueByTagName( "msg", subChild );
			item.iRating = Integer.valueOf( StoreAppXmlParser.getTagValueByTagName( "starCount", subChild ) );
			item.strProfileImagePathName = StoreAppXmlParser.getTagValueByTagName( "userpic", subChild );
			item.cRatingDate = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "time", subChild ) );
			item.strSipAccount = StoreAppXmlParser.getTagValueByTagName( "sipid", subChild );

			alItemRatings.add( item );
		}

		return alItemRatings;
	}

	/**
	 * Each CELL under the first SpecialShopInfo becomes a COOPSTORE message tagged with the
	 * caller's strStoreId.
	 */
	public static ArrayList<StoreAppInstantMsg> parseGetCOOPShopResult( String strXML, String strStoreId ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		ArrayList<StoreAppInstantMsg> alMsgs = new ArrayList<StoreAppInstantMsg>();

		Node subChild;
		NodeList subNl;
		NodeList nl = doc.getElementsByTagName( "SpecialShopInfo" );
		if( nl.getLength() > 0 )
		{
			subNl = ( ( Element )nl.item( 0 ) ).getElementsByTagName( "CELL" );
			for( int i = 0; i < subNl.getLength(); i++ )
			{
				StoreAppInstantMsg msg = new StoreAppInstantMsg();

				subChild = subNl.item( i );

				msg.eMsgCategory = StoreAppInstantMsg.EnumIMCategory.COOPSTORE;
				msg.strTitle = StoreAppXmlParser.getTagValueByTagName( "TITLE", subChild );
				msg.strMsgContents = StoreAppXmlParser.getTagValueByTagName( "TEXT", subChild );
				msg.cReceiveDateTime = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "TIME", subChild ) );
				msg.strImagePathName = StoreAppXmlParser.getTagValueByTagName( "IMG", subChild );
				msg.strStoreId = strStoreId;

				alMsgs.add( msg );
			}
		}

		return alMsgs;
	}

	/**
	 * Each CELL under the first AnnInfo becomes an announcement with a title and a validity window
	 * from SHELVESTIME to UNSHELVESTIME.
	 */
	public static ArrayList<StoreAppAnnouncement> parseQueryAppAnnouncementResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		ArrayList<StoreAppAnnouncement> item = new ArrayList<StoreAppAnnouncement>();

		NodeList nl = doc.getElementsByTagName( "AnnInfo" );
		if( nl.getLength() > 0 )
		{
			Node child;
			NodeList nlchild = ( ( Element )nl.item( 0 ) ).getElementsByTagName( "CELL" );
			for( int i = 0; i < nlchild.getLength(); i++ )
			{
				StoreAppAnnouncement info = new StoreAppAnnouncement();

				child = nlchild.item( i );

				info.strTitle = StoreAppXmlParser.getTagValueByTagName( "TITLE", child );

				info.dtValid.dtStartDateTime = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "SHELVESTIME", child ) );
				info.dtValid.dtEndDateTime = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "UNSHELVESTIME", child ) );

				item.add( info );
			}
		}

		return item;
	}

	/**
	 * Returns the message id and time from the first CSInfo, or null when there is no CSInfo or
	 * its MessageId is empty.
	 */
	public static StoreAppInstantMsg parseSendCustomerMsgResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		StoreAppInstantMsg msg = null;
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( "CSInfo" );
		if( nl.getLength() > 0 )
		{
			Node node = nl.item( 0 );
			msg = new StoreAppInstantMsg();
			msg.strMsgId = StoreAppXmlParser.getTagValueByTagName( "MessageId", node );
			msg.cReceiveDateTime = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "TIME", node ) );
			if( msg.strMsgId.length() == 0 )
				msg = null;
		}

		return msg;
	}

	/**
	 * Returns MessageId from the first REGLOT, or its Result text when MessageId is empty; "" when
	 * there is no REGLOT.
	 */
	public static String parseSendLotteryResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		String strMsgId = "";
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( "REGLOT" );
		if( nl.getLength() > 0 )
		{
			Node node = nl.item( 0 );
			strMsgId = StoreAppXmlParser.getTagValueByTagName( "MessageId", node );
			if( strMsgId.length() == 0 )
				strMsgId = StoreAppXmlParser.getTagValueByTagName( "Result", node );
		}

		return strMsgId;
	}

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
			// getTagValue returns the first text node of PARAM, the text before its first child
			// element; its second comma field is the questionnaire id, so "S1,Q7" gives "Q7".
			String paraText = getTagValue(eleQuestionnairPara);
			String[] paraTexts = paraText.split(",");
			if(paraTexts.length > 1) {
				resQuestionnaire.strId = paraTexts[1].trim();
			}
			NodeList nlQ = eleQuestionnairPara.getElementsByTagName("Q");
			// A PARAM with no Q gives null, while a response with no PARAM returns an empty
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
					// An unknown TYPE leaves the topic's default type.
					topicItem.eType = StoreAppTopic.EnumTopicType.valueOf(getTagValueByTagName("TYPE", nd));
				} catch(IllegalArgumentException iae) {}
				resQuestionnaire.alQuestions.add(topicItem);
			}
		}


		return resQuestionnaire;
	}

	/**
	 * Same as the two-argument overload with no image directory.
	 */
	public static PromoListElement parseIM(Node nodeIm) {
		return parseIM(nodeIm, null);
	}

	public static PromoListElement parseIM(Node nodeIm, String strImagePath) {
		PromoListElement resPromo = new PromoListElement();
		if(strImagePath == null) {
			strImagePath = "";
		}

		Element eleReadingMessage = (Element) nodeIm;
		// Only the first SRC is used. Its text is split at the last slash, so "img/a/b.png" gives
		// path "img/a/" and file "b.png"; text without a slash is all file name and takes
		// strImagePath as its path.
		NodeList nlUrl = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.SRC.name());
		if(nlUrl.getLength() > 0) {
			Node nUrl = nlUrl.item(0);
			ImageUrlData cntImageUrl = new ImageUrlData();
			String tmpStr = getTagValue(nUrl);
			int iLastSlashIndex = tmpStr.lastIndexOf("/");
			if(iLastSlashIndex>=0) {
				cntImageUrl.strImageFileName = tmpStr.substring(iLastSlashIndex+1);
				cntImageUrl.strImagePath = tmpStr.substring(0, iLastSlashIndex+1);
			}else{
				cntImageUrl.strImageFileName = tmpStr;
				cntImageUrl.strImagePath = strImagePath;
			}
			try {
				// The width and height attributes keep their defaults when not numeric.
				cntImageUrl.width = Integer.valueOf(getAttrValueByAttrName(eV30ACTIVITYTAGS.width.name(), nUrl));
			}catch(NumberFormatException nfe) {}
			try {
				cntImageUrl.height = Integer.valueOf(getAttrValueByAttrName(eV30ACTIVITYTAGS.height.name(), nUrl));
			}catch(NumberFormatException nfe) {}
			resPromo.mImageSrc = cntImageUrl;
		}
		try {
			// ACT must match an ELEMACTION constant exactly; otherwise eAction keeps its default.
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
		
		// Each action reads the first PARAM differently, but in every branch, when a PARAM exists,
		// a PhoneNumber child overrides the store id and a non-empty InfoId child overrides the
		// parameter.
		switch (resPromo.eAction) {
			case COUPON:
				NodeList nlCouponParam = eleReadingMessage.getElementsByTagName(eV30ACTIVITYTAGS.PARAM.name());
				if(nlCouponParam.getLength() > 0) {
					Node ndCoupon = nlCouponParam.item(0);
					if(getTagValue(ndCoupon).length() >0 ) {
						// COUPON: "S1,P9" gives store "S1" and parameter "P9", and a single "P9"
						// gives store "" and parameter "P9"; the PARAM is also parsed as a coupon
						// with strImagePath as image directory and kept as serialized XML.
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
						// For these actions a single field sets only the parameter and leaves the
						// store id as it was.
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
						// QUESTION and LOTTERY use the text only when it has at least two fields;
						// the serialized PARAM is kept in either case.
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
						// NONE takes only the first field, as the store id.
						String[] paraTexts = getTagValue(ndNothing).split(",");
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
				// Other actions keep the PARAM text itself, not serialized XML, in
				// strParameterXml.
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
		// Only CELL elements under the first MIT are read, in document order.
		if (nlMcd.getLength() > 0) {
			Element eleMainEach = (Element) nlMcd.item(0);
			NodeList nlCells = eleMainEach.getElementsByTagName("CELL");
			for(int i = 0; i < nlCells.getLength(); i++) 
			{
				Node n = nlCells.item(i);
				StoreAppHtmlDesc cellResult = new StoreAppHtmlDesc();
				try {
					// The type attribute is upper-cased before lookup; an unknown or missing type
					// stops parsing and returns the cells collected so far.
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
						// Both width and height must be integers; otherwise the cell is skipped by
						// leaving the switch.
						try{
							cellResult.imageWidth = Integer.valueOf(getAttrValueByAttrName("width", nUrl));
							cellResult.imageHeight = Integer.valueOf(getAttrValueByAttrName("height", nUrl));
						}catch(Exception e) {
							break;
						}
						cellResult.data = getTagValue(nUrl);
						// Cells with empty data are dropped.
						if(cellResult.data.length() > 0) {
							atckeHtmlDescs.add(cellResult);
						}
					}
					break;
				default:
					// Every type other than IMG is read as text from the first TEXT child.
					eleCells = (Element) n;
					NodeList nlTxt = eleCells.getElementsByTagName("TEXT");
					if(nlTxt.getLength() > 0) {
						Node nUrl = nlTxt.item(0);
						// font_color goes through Color.parseColor, which accepts forms such as
						// "#RRGGBB" and "#AARRGGBB" and throws IllegalArgumentException otherwise,
						// not caught here.
						cellResult.textColor = Color.parseColor(getAttrValueByAttrName("font_color", nUrl));
						// Only "bold", in any letter case, sets the bold typeface.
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
		// The document is parsed before ilhmResult is checked, so bad XML still throws when the
		// map is null.
		if(ilhmResult == null) {
			return false;
		}
		if (nl.getLength() > 0) {
			Node nSipId = nl.item(0);
			// ilhmResult is cleared only after a success Result; it ends holding both Id and Pw,
			// or is cleared again and false returned when either is empty.
			if(getTagValueByTagName("Result", nSipId).equalsIgnoreCase("success")) {
				ilhmResult.clear();
				String tmpStr = getTagValueByTagName("Id", nSipId);
				if(tmpStr.length() > 0) {
					ilhmResult.put("Id", tmpStr);
				}
				tmpStr = getTagValueByTagName("Pw", nSipId);
				if(tmpStr.length() > 0) {
					ilhmResult.put("Pw", tmpStr);
				}
				// A size above 1 means both Id and Pw were stored.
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
			// Result only has to contain "success", in that letter case, anywhere in its text.
			if(tmpStr.contains("success")){
				StoreAppBookingStatus bs = new StoreAppBookingStatus();
				// hasPrivateRoom is true only for Box text "1", ignoring case.
				bs.hasPrivateRoom = getTagValueByTagName("Box", nodeBs).equalsIgnoreCase("1");
				bs.strPrivateRoomDesc = getTagValueByTagName("BoxDesc", nodeBs);
				// BMNP, BST, MT and Threshold are base-10 integers, each 0 when missing or not
				// numeric.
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
					// Each CELL starts from a clone of bs, which carries the base values read
					// above.
					StoreAppBookingStatus bsClone = bs.clone();
					String strDate = getAttrValueByAttrName("Date", nodeCell);
					bsClone.cDate = StoreAppUtils.getCalendarFromStr(strDate);
					// Cells whose Date attribute does not give a calendar are skipped.
					if(bsClone.cDate == null) {
						continue;
					}

					bsClone.ilhmStock.clear();
					NodeList nodeTimeCells = ((Element) nodeCell).getElementsByTagName("TimeCell");
					for(int j = 0; j < nodeTimeCells.getLength(); j++) {
						Node nodeTimeCell = nodeTimeCells.item(j);
						TimeSaleStock time = new TimeSaleStock();
						time.strId = getTagValueByTagName("Time", nodeTimeCell);
						// Every time slot gets BMNP as its maximum per booking; a non-numeric
						// Stock keeps the default stock.
						time.iMaxBuy = bsClone.iOneTimeMax;
						try{
							time.iStock = Integer.valueOf(getTagValueByTagName("Stock", nodeTimeCell));
						} catch(Exception e) {}
						bsClone.ilhmStock.put(time.strId, time);
					}
					// Dates are stored under the raw Date attribute text; the map is not cleared,
					// so entries for other dates stay.
					ilhmStatus.put(strDate, bsClone);
				}

				// Returns true once the success Result is found, even when no CELL produced an
				// entry.
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the first MemberInfo with parseFmTag, so the user comes back typed ORDERFROM; no
	 * MemberInfo or any exception gives null.
	 */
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
		// Returns the first text child, trimmed, so "  12 " gives "12". A null node, an empty
		// element, or one holding only elements or a CDATA section gives "", because CDATA
		// children have a different node type.
		if (element == null) return "";
		if (!element.hasChildNodes()) {
			return "";
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE) {
				return child.getNodeValue().trim();
			}
		}
		return "";
	}

	/**
	 * Depth-first, document-order search of the element's descendants for a name equal to
	 * strTagName ignoring case; the element itself is not compared. A matching child returns its
	 * getTagValue even when that is "", ending the search, while a non-matching branch's result is
	 * used only when non-empty. Example: in <A><B><ID>7</ID></B><ID>3</ID></A>, searching ID from
	 * A returns "7".
	 */
	public final static String getTagValueByTagName(final String strTagName, final Node element)
	{
		// A null tag name or a node with no children gives "" at once.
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
				if( !"".equalsIgnoreCase(strTemp) ) {
					return strTemp.trim();
				}
			}
		}
		return "";
	}

	/**
	 * Attribute names are compared ignoring case and the value is trimmed; a null or empty name,
	 * or no match, gives "".
	 */
	public final static String getAttrValueByAttrName(final String strAttrName, final Node element )
	{
		if( (strAttrName == null) || (strAttrName.length() <= 0)) {
			return "";
		}

		NamedNodeMap nnmAttris = element.getAttributes();
		for(int i = 0; i < nnmAttris.getLength(); i++) {
			Node nodeAttri = nnmAttris.item(i);
			if(nodeAttri.getNodeName().equalsIgnoreCase(strAttrName)) {
				return nodeAttri.getNodeValue().trim();
			}
		}

		return "";
	}

	/**
	 * Collects getTagValue of every descendant named exactly strTagName, in document order;
	 * nodeParent must be an Element.
	 */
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
		// Example: "x<result>a</result>y" gives "<result>a</result>"; the end tag is searched from
		// the start of the string, not from after the opening tag.
		int nBeginIndex = html.indexOf("<result>");
		int nEndIndex = html.indexOf("</result>");
		return html.substring(nBeginIndex, nEndIndex + "</result>".length());
	}

	// Decodes the route's overview polyline into points; null on any failure.
	public static List<LatLng> getRoutePoints(String strInput) {
		List<LatLng> resDecodepoly = null;
		try {
			// Any failure, including a missing overview_polyline whose null item reaches
			// getTagValueByTagName, ends in the catch and returns null.
			Document doc = getDOMParser(strInput);
			if(doc == null) {
				throw new IOException();
			}
			NodeList nodeList = doc.getElementsByTagName("overview_polyline");
			// points is found at any depth under the first overview_polyline.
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

		// Each point is two varints, latitude then longitude, each added to a running total, so
		// every point is stored as a difference from the previous one.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 is a 6-bit value: the low 5 bits are data, placed least
				// significant group first, and bit 0x20 means another character follows. '_' (95)
				// gives 32, which continues with data 0.
				b = strEncodedInput.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Bit 0 carries the sign: an even result gives result/2 and an odd one the bitwise
			// complement of result/2. Example: "A@" decodes 'A' to 2, so latitude +1, and '@' to
			// 1, so longitude -1, giving the point (0.00001, -0.00001).
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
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

			// Totals are integers scaled by 1E5, so a total of 1 becomes 0.00001 degrees.
			LatLng p = new LatLng( ( ((double) lat / 1E5)), ( ((double) lng / 1E5) ));
			resPolyList.add(p);
		}
		return resPolyList;
	}

}
