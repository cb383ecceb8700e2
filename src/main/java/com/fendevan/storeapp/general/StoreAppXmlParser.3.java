package com.fendevan.storeapp.general;

import com.fendevan.storeapp.general.datastructure.CouponDetails;
import com.fendevan.storeapp.general.datastructure.DMData;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupInviteInfo;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.Minus4ShopData;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

	public static ArrayList<DMData> parseDmXml(Node node){
		ArrayList<DMData> toRet = new ArrayList<DMData>();

		String strIconPath = null;
		String strImgPath = null;
		NamedNodeMap nnm = node.getAttributes();
		for(int i=0; i<nnm.getLength(); ++i){
			Node entry = nnm.item(i);
			StoreAppCustomInfo.eV20DMATTS eAtt;
			try{
				// Attribute names are upper-cased and trimmed before the enum lookup. Attributes
				// with no matching constant throw IllegalArgumentException and are skipped.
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
		// A table with no ListItem elements gives an empty list, not null.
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
				// An ActionType that matches no constant falls back to NONE.
				newDM.eActionType = DMData.eACTIONTYPE.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20DMTAGS.ActionType.name(), nodeDMItem));
			}catch(IllegalArgumentException ex){
				newDM.eActionType = DMData.eACTIONTYPE.NONE;
			}

			// Only A01 and B01 carry an action target. For every other type, strActionTarget is
			// left as DMData sets it.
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
			NodeList nlPicPaths = nodeDMItemElement.getElementsByTagName(StoreAppCustomInfo.eV20DMTAGS.Pic.name());
			// Every Pic element under the item adds one image, in document order.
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

	public static CouponDetails parseCouponDetailXml(String strCouponXml){
		try{
			CouponDetails toRet = null;
			Document documentRoot = getDOMParser(strCouponXml);
			NodeList nlErrorCouponTags = documentRoot.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponError.name());
			// A CouponError element takes precedence. When it is present, any CouponContent in the
			// same document is ignored.
			if(nlErrorCouponTags.getLength()>0){
				toRet = new CouponDetails();
				Node nodeCouponError = nlErrorCouponTags.item(0);

				try{
					// ErrorCode is read as an index into eCOUPONERRORCODE.values(), so "2" selects
					// the third constant. A non-numeric, negative or out-of-range value falls
					// through to FATAL.
					int iErr = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.ErrorCode.name(), nodeCouponError));
					toRet.eErrorcode = StoreAppCustomInfo.eCOUPONERRORCODE.values()[iErr];
				}catch(Exception ex){
					toRet.eErrorcode = StoreAppCustomInfo.eCOUPONERRORCODE.FATAL;
				}
			}else{
				NodeList nlCoupons = documentRoot.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponContent.name());
				//assume no more than 1.
				if(nlCoupons.getLength()>0){
					Node nodeCouponContent = nlCoupons.item(0);
					toRet = parseConponContent(nodeCouponContent);
				}
			}
			return toRet;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<CouponDetails> parseCouponListXml(String strCouponList) throws SAXException, XmlPullParserException, IOException, DOMException{

		Document documentRoot = getDOMParser(strCouponList);
		NodeList nlCouponsList = documentRoot.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponList.name());

		if(nlCouponsList.getLength()>0){
			// Only the first CouponList is used. A document without one gives an empty list.
			return parseCouponListXml(nlCouponsList.item(0));
		}else{
			return new ArrayList<CouponDetails>();
		}
	}

	public static ArrayList<CouponDetails> parseCouponListXml(Node nodeCouponList) {
		ArrayList<CouponDetails>alCouponsToRet = new ArrayList<CouponDetails>();

		Element conponsList = (Element)nodeCouponList;
		NodeList nlCouponsContent = conponsList.getElementsByTagName(StoreAppCustomInfo.eV20COUPONCONTENTTAGS.CouponContent.name());
		// getElementsByTagName also finds nested CouponContent elements, not only direct children.
		for(int i=0; i<nlCouponsContent.getLength(); ++i){
			Node nodeCouponContent = nlCouponsContent.item(i);
			CouponDetails newCoupon = parseConponContent(nodeCouponContent);

			if (newCoupon != null) // Note, newCoupon could be null if it failed to parse.
				alCouponsToRet.add(newCoupon);
		}
		return alCouponsToRet;
	}

	public static boolean parseMinus4CityXml(String strInitXml, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docInitXml = getDOMParser(strInitXml);

		NodeList nlSearchResult = docInitXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.CG.name());
		for(int i=0; i<nlSearchResult.getLength(); ++i){
			Node nodeSearchResult = nlSearchResult.item(i);
			String strVal = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.CityName.name(), nodeSearchResult);
			// Cities are appended to the existing list, so repeated calls accumulate entries.
			refWorkingData.alCities.add(strVal);
		}
		return true;
	}

	public static boolean parseMinus4TownXml(String strTownOfCity, String strCurrentCity, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document  docResaultTownXml= getDOMParser(strTownOfCity);

		ArrayList<String> tmpData = new ArrayList<String>();
		NodeList nlTownName = docResaultTownXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.TownName.name());
		for(int i=0; i<nlTownName.getLength(); ++i){
			Node nodeTownName = nlTownName.item(i);
			// This reads the text of the first child of each TownName element directly.
			tmpData.add(nodeTownName.getFirstChild().getNodeValue());
		}
		// This replaces any earlier town list stored for the same city.
		refWorkingData.tmCityTowns.put(strCurrentCity, tmpData);
		return true;
	}

	public static boolean parseMinus4RoadXml(String strRoadOfTown, String strCurrentCity, String strCurrentTown, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document  docResaultRoadXml= getDOMParser(strRoadOfTown);

		ArrayList<String> tmpData = new ArrayList<String>();
		NodeList nlRoadName = docResaultRoadXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.RoadName.name());
		for(int i=0; i<nlRoadName.getLength(); ++i){
			Node nodeRoadName = nlRoadName.item(i);
			String strRoadName = nodeRoadName.getFirstChild().getNodeValue();
			tmpData.add(strRoadName);
		}
		// The map key is the city and town joined with no separator. For example, "A" and "B"
		// become "AB".
		refWorkingData.tmTownRoads.put(strCurrentCity+strCurrentTown, tmpData);
		return true;
	}

	public static boolean parseMinus4ShopXml(String strShopXml, String strCurrentCity, String strCurrentTown, Minus4ShopData refWorkingData) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docResultShopXml = getDOMParser(strShopXml);

		ArrayList<StoreAppStoreInfo>alShop = new ArrayList<StoreAppStoreInfo>();
		NodeList nlSearchResult = docResultShopXml.getElementsByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.SG.name());
		for(int i=0; i<nlSearchResult.getLength(); ++i){
			Node nodeSearchResult = nlSearchResult.item(i);
			StoreAppStoreInfo newShop = new StoreAppStoreInfo();
			// PoiID is trimmed. The other shop fields are stored as read.
			newShop.strId = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.PoiID.name(), nodeSearchResult).trim();
			try{
				// An unparsable Ln or Lt leaves that coordinate at its default in the new
				// StoreAppStoreInfo.
				newShop.dLongitude = Double.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Ln.name(), nodeSearchResult));
			}catch(NumberFormatException ex){}
			try{
				newShop.dLatitude = Double.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Lt.name(), nodeSearchResult));
			}catch(NumberFormatException ex){}
			newShop.strAddress = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Address.name(), nodeSearchResult);
			newShop.strName = getTagValueByTagName(StoreAppCustomInfo.eV20MINUS4TAGS.Name.name(), nodeSearchResult);
			alShop.add(newShop);
		}
		// This uses the same city+town key as tmTownRoads, but stores it in tmRoadShops. A
		// repeated call replaces the shop list for that key.
		refWorkingData.tmRoadShops.put(strCurrentCity+strCurrentTown, alShop);
		return true;
	}

	public static List<Object> getPTagForDiscountCalc(String xml) throws SAXException, IOException, DOMException {
		Document xmlDOMDoc = getDOMParser(xml);

		// Every "P" element anywhere in the document is collected. The elements are returned typed
		// as Object.
		NodeList arNodes = xmlDOMDoc.getElementsByTagName("P");
		List<Object> hldEleList = new ArrayList<Object>();
		for (int i = 0; i < arNodes.getLength(); i++)
			hldEleList.add((Element)arNodes.item(i));

		return hldEleList;
	}

	public static boolean parsePGBShippingStockXml(String strXmlContent, StoreAppMenuItem refCurrentItem) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docQueryResult = getDOMParser(strXmlContent);
		
		// With no item to update, the document is still parsed, but the method returns false.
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
							// The first non-numeric StockCount sets that option's limit to 0 and
							// stops the loop. Options already updated keep their new limits, and
							// later entries are left untouched.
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

	public static int parseCouponUpdateResultXml(String strUpdateCouponResultXml) throws Exception{
		// Anything before the first '<' is dropped before parsing. If the string has no '<',
		// indexOf gives -1 and substring throws.
		Document domResults = getDOMParser(strUpdateCouponResultXml.substring(strUpdateCouponResultXml.indexOf("<")));
		NodeList nlUpdateResult = domResults.getElementsByTagName(StoreAppCustomInfo.eV20COUPONUPDATETAGS.UpdateCouponStateResponse.name());
		for(int i=0; i<nlUpdateResult.getLength(); ++i){
			Node nodeCouponUpdateReturn = nlUpdateResult.item(i);
			String strResult = getTagValueByTagName(StoreAppCustomInfo.eV20COUPONUPDATETAGS.Result.name(), nodeCouponUpdateReturn);
			try{
				// The first numeric Result wins. Non-numeric results are skipped, and the method
				// returns 1 when none parse.
				return Integer.valueOf(strResult);
			}catch(Exception ex){}
		}
		return 1;
	}

	public static CouponDetails parseCouponStatusQueryResultXml(String strQueryResultXml) throws Exception{
		Document docQueryResult = getDOMParser(strQueryResultXml);
		
		CouponDetails toRet = null;
		NodeList nlCouponStatusQuery = docQueryResult.getElementsByTagName(StoreAppCustomInfo.eV20COUPONSTATUSQUERYTAGS.QueryCouponState.name());
		// Only the first QueryCouponState is read. Without one, the result is null.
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

	public static StoreAppCustomInfo.eBOOKINGERRORCODE parseBookingResultXml(String strBookingResultXml, IntHolder iInvNow) throws SAXException, XmlPullParserException, IOException, DOMException{
		Document docBookingResult = getDOMParser(strBookingResultXml);
		// PARSEERROR stays the result when no InventoryBookError element exists. With several
		// error elements, the last one that matches a code decides. An unknown Reason keeps the
		// previous code.
		StoreAppCustomInfo.eBOOKINGERRORCODE eErrorCode = StoreAppCustomInfo.eBOOKINGERRORCODE.PARSEERROR;

		NodeList nlBookingErrorTag = docBookingResult.getElementsByTagName(StoreAppCustomInfo.eV20BOOKINGTAGS.InventoryBookError.name());
		for(int i=0; i<nlBookingErrorTag.getLength(); ++i){
			Node nodeBookingErrorTag = nlBookingErrorTag.item(i);
			String strTemp = getTagValueByTagName(StoreAppCustomInfo.eV20BOOKINGTAGS.Reason.name(), nodeBookingErrorTag);

			try{
				eErrorCode = StoreAppCustomInfo.eBOOKINGERRORCODE.valueOf(strTemp);
			}catch(IllegalArgumentException iae){}

			if(eErrorCode==StoreAppCustomInfo.eBOOKINGERRORCODE.STOCKOUT){
				try{
					// InvNow is read only for STOCKOUT and is written to slot 0 of the holder. If
					// it fails to parse, the result is turned back into PARSEERROR.
					iInvNow.arInteger[0] = Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV20BOOKINGTAGS.InvNow.name(), nodeBookingErrorTag));
				}catch(NumberFormatException nfe){
					//parsing error but could not just return.
					eErrorCode = StoreAppCustomInfo.eBOOKINGERRORCODE.PARSEERROR;
				}
			}
		}
		return eErrorCode;
	}

	public static GroupInviteInfo parseGroupInvite(NodeList listInviteItem){
		GroupInviteInfo grInvtRet = new GroupInviteInfo();
		// Only the first node of the list is read.
		Node nodeInviteTag = listInviteItem.item(0);

		try{
			grInvtRet.eInviteType = 
					GroupInviteInfo.GroupInviteType.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.Type.name(), nodeInviteTag));
		}catch(IllegalArgumentException nfe){
			// A Type that matches no GroupInviteType constant defaults to Invite.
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
			// MenuItem holds a comma-separated list, for example "a,b" gives two entries. Pieces
			// are not trimmed.
			grInvtRet.alRestrictedItems.addAll(Arrays.asList(strItemsTemp.split(",")));
		}

		try{
			grInvtRet.eStoreType = StoreAppCustomInfo.eV20STORETYPES.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.StoreTP.name(), nodeInviteTag));
		}catch(IllegalArgumentException iae){
			// A StoreTP that matches no constant defaults to PU.
			grInvtRet.eStoreType = StoreAppCustomInfo.eV20STORETYPES.PU;
		}
		try{
			// StoreRg is an index into EnumStoreDataType.values(). A missing, non-numeric or
			// out-of-range value gives diy.
			grInvtRet.eStoreDataType = EnumStoreDataType.values()[Integer.valueOf(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.StoreRg.name(), nodeInviteTag))];
		}catch(Exception ex){
			grInvtRet.eStoreDataType = EnumStoreDataType.diy;
		}

		NodeList nlGrpInviteElements = ((Element)nodeInviteTag).getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.Fm.name());
		if(nlGrpInviteElements.getLength()>0){
			Node nodeFm = nlGrpInviteElements.item(0);
			grInvtRet.mGroupMasterInfo = parseFmTag(nodeFm);
			// The group master inherits the invite's parent order id.
			grInvtRet.mGroupMasterInfo.strParentOrderId = grInvtRet.strParentOrderId;
		}

		grInvtRet.eDeliverType = EnumDeliverType.fromString(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.DeliverType.name(), nodeInviteTag));
		grInvtRet.cDueTime = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV17GROUPINVITETAGS.DueTime.name(), nodeInviteTag));
		NodeList nlMember = ((Element)nodeInviteTag).getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.MList.name());
		if(nlMember.getLength()>0){
			Node nodeMList = nlMember.item(0);
			// Only the first MList is parsed. It replaces whatever member list the new
			// GroupInviteInfo held.
			grInvtRet.alMembers = parseMListTag(nodeMList);
		}
		// Each member is tagged with the invite's parent order id.
		for(StoreAppGeneralUserInfo per:grInvtRet.alMembers){
			per.strParentOrderId = grInvtRet.strParentOrderId;
		}

		return grInvtRet;
	}

	public static StoreAppGeneralUserInfo parseFmTag(Node nodeFm){
		StoreAppGeneralUserInfo refFmInfo = new StoreAppGeneralUserInfo();
		// Every user parsed from an Fm tag is typed ORDERFROM.
		refFmInfo.eType = EnumContactType.ORDERFROM;
		refFmInfo.strName = getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.n.name(), nodeFm);
		refFmInfo.setContactMethod(EnumContactMethod.FB, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.fid.name(), nodeFm));
		// Gmail addresses are stored lower-cased.
		refFmInfo.setContactMethod(EnumContactMethod.GMAIL, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.gmail.name(), nodeFm).toLowerCase());
		Element refXmlElement = (Element)nodeFm;
		NodeList nlEmailElements = refXmlElement.getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.eid.name());
		if(nlEmailElements.getLength()>0){
			// Stored emails are replaced only when at least one eid element exists. Each one is
			// lower-cased.
			refFmInfo.removeAllEmail();
			for(int j=0; j<nlEmailElements.getLength(); ++j){
				Node eidNode = nlEmailElements.item(j);
				refFmInfo.addEmail(getTagValue(eidNode).toLowerCase());
			}
		}

		refFmInfo.setContactMethod(EnumContactMethod.MOBILE, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.mid.name(), nodeFm));

		NodeList nlSipAccounts = refXmlElement.getElementsByTagName(StoreAppCustomInfo.eV30FMTAGS.s.name());
		for(int i=0; i<nlSipAccounts.getLength(); ++i){
			Node sipNode = nlSipAccounts.item(i);
			String strAccount = getTagValue(sipNode);
			// Empty sip account values are skipped.
			if(strAccount!=null&&strAccount.length()>0){
				refFmInfo.hsSipAccountForSync.add(strAccount);
			}
		}

		// The gender tag is looked up by the literal name "sex".
		refFmInfo.eGender = EnumGender.parse(getTagValueByTagName("sex",nodeFm));

		refFmInfo.cBirthday = StoreAppUtils.getCalendarFromStr(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.birthday.name(), nodeFm));

		refFmInfo.setAddress(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.address.name(), nodeFm));

		refFmInfo.setContactMethod(EnumContactMethod.PHONE, getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.tel.name(), nodeFm));
		
		refFmInfo.strTitle = getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.title.name(), nodeFm);
		
		refFmInfo.strIconUrl = getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.icon.name(), nodeFm);
		
		// ilhmOwnStore is used as a set: the store id is the key and the value is always "".
		refFmInfo.ilhmOwnStore.put(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.getstoreid.name(), nodeFm), "");
		refFmInfo.ePermBooking = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.booking.name(), nodeFm));
		refFmInfo.ePermViewReport = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.report.name(), nodeFm));
		refFmInfo.ePermStoreInfoEdit = EnumYesNo.parse(getTagValueByTagName(StoreAppCustomInfo.eV30FMTAGS.storeinfoedit.name(), nodeFm));
		
		return refFmInfo;
	}

}
