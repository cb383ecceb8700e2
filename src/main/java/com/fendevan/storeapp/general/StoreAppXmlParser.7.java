package com.fendevan.storeapp.general;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.PointsHistory;
import com.fendevan.storeapp.general.datastructure.StoreAppAnnouncement;
import com.fendevan.storeapp.general.datastructure.StoreAppBrandInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV31BOOKINGTAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo.eV31TIMESALETAGS;
import com.fendevan.storeapp.general.datastructure.StoreAppInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppInstantMsg;
import com.fendevan.storeapp.general.datastructure.StoreAppItemRating;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.datastructure.StoreAppTrackingItem;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.datastructure.TimeSaleCell;
import com.fendevan.storeapp.general.datastructure.TimeSaleInfo;
import com.fendevan.storeapp.general.datastructure.VIPLevelInfo;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class StoreAppXmlParser
{
	/**
	 * Reads only the first activity element; returns null when there is none, and an info with an
	 * empty cell list when the activity has no cell elements.
	 */
	public static TimeSaleInfo parseQueryTimeSaleInfoResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		TimeSaleInfo info;
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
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
				strPicPathName = StoreAppXmlParser.getAttrValueByAttrName( eV31TIMESALETAGS.SPath.name(), child );
			}
			info.strImagePathName = strPicPath + StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.b_img.name(), e );
			
			nlChild = e.getElementsByTagName( eV31TIMESALETAGS.cell.name() );
			if( nlChild.getLength() > 0 )
			{
				for( i = 0; i < nlChild.getLength(); i++ )
				{
					child = nlChild.item( i );

					// Each cell is built from the activity's shared duration object rather than a
					// per-cell time range.
					TimeSaleCell cell = new TimeSaleCell( info.dtDuration );

					cell.strStoreID = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.store_phone.name(), child );
					cell.strStoreName = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.NM.name(), child );
					cell.strItemID = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.product_id.name(), child );
					cell.strItemName = StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.product_name.name(), child );

					// A non-empty SPath from the first SG element takes precedence over the
					// activity's imgpath as the prefix for every cell image; otherwise imgpath is
					// used, for example "/img/" + "p1.jpg".
					cell.strImagePathName = ( ( ( strPicPathName.length() > 0 )? strPicPathName : strPicPath ) + StoreAppXmlParser.getTagValueByTagName( eV31TIMESALETAGS.p_img.name(), child ) );

					// Double.valueOf and Integer.valueOf here have no catch, so one missing or
					// non-numeric RP, DP or limited_quantity value fails the whole parse with a
					// NumberFormatException.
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

	public static boolean parseBookingResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( eV31BOOKINGTAGS.resule.name() );
		// True only when the first resule element's text equals "success", ignoring case; a
		// missing element gives false.
		return ( ( nl.getLength() > 0 ) && "success".equalsIgnoreCase( StoreAppXmlParser.getTagValue( nl.item( 0 ) ) ) );
	}

	/**
	 * Looks up the brand ID in order: MainStorePhone first, then pid, then an empty ID; only the
	 * first MemberLevelUp element is read.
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
	 * Returns null for an empty node list.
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
			// trim() removes surrounding whitespace from the timestamp text before it is converted
			// to a Calendar.
			info.cTimeStamp = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "TimeStamp", node ).trim() );
			info.strLevel = StoreAppXmlParser.getTagValueByTagName( "LevelName", node );
			try
			{
				// A non-numeric level or bonus is ignored and the field keeps its default, so the
				// rest of the record still loads.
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

			// A record is dropped only when both the member ID and the card number are empty; a
			// card number alone keeps it but leaves eValid unset, so only a member ID marks it
			// valid.
			if( ( info.strVIPId.length() == 0 ) && ( info.strVIPCardSN.length() == 0 ) )
				return null;
			else if( info.strVIPId.length() > 0 )
				info.eValid = EnumYesNo.YES;
		}

		return info;
	}

	/**
	 * Any parse failure is printed and swallowed, so callers get whatever cells were added before
	 * the failure, or an empty list; they never get an exception.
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
					// A non-numeric CostList leaves dPoints at its default but still adds the
					// entry.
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
	 * On success the list holds two entries, regular amount first and travel amount second; on any
	 * exception it may hold fewer.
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
	 * Never throws; on failure it returns a StoreAppInfo with whatever fields were filled before
	 * the error.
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

				info.alNews = StoreAppXmlParser.getMultipleTagValueByTagName( child, "ANN" );

				// LD is searched from the whole document, while the other fields are read only
				// under the first BI element.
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
					brandInfo.strBrandId = StoreAppXmlParser.getTagValueByTagName( "PH", subChild );
					brandInfo.strWebUrl = StoreAppXmlParser.getTagValueByTagName( "WU", subChild );
					brandInfo.strFBAppId = StoreAppXmlParser.getTagValueByTagName( "FID", subChild );
					brandInfo.strFBRedirectUrl = StoreAppXmlParser.getTagValueByTagName( "FRU", subChild );
					brandInfo.strFBFansUrl = StoreAppXmlParser.getTagValueByTagName( "FFU", subChild );
					brandInfo.strBlogUrl = StoreAppXmlParser.getTagValueByTagName( "BU", subChild );

					String strTime = StoreAppXmlParser.getTagValueByTagName( "VE", subChild );
					// An empty VE means no expiry date, stored as null.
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
							// A missing or non-numeric LV keeps the default level, so several such
							// MCELLs share one map key and the last one wins.
							vipLevelInfo.iLevel = Integer.valueOf( StoreAppXmlParser.getTagValueByTagName( "LV", subSubChild ) );
						}
						catch ( Exception e )
						{
						}
						vipLevelInfo.strLevel = StoreAppXmlParser.getTagValueByTagName( "NM", subSubChild );
						vipLevelInfo.strVIPCardImagePathName = StoreAppXmlParser.getTagValueByTagName( "IURL", subSubChild );

						brandInfo.ilhmVIPLevels.put( vipLevelInfo.iLevel, vipLevelInfo );
					}

					// Brands are keyed by PH, so a repeated PH replaces the earlier brand entry.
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
				// An empty Result still yields an empty info object, while a non-empty value with
				// no comma yields null; only a comma-separated value such as "A123,2" fills the ID
				// ("A123") and the level (2).
				if( ( strResult.length() == 0 ) || ( strSplit.length > 1 ) )
				{
					info = new StoreAppVIPUserInfo();
					if( strSplit.length > 1 )
					{
						info.strVIPCardSN = StoreAppXmlParser.getTagValueByTagName( "EntityCardNumber", child );
						info.strVIPId = strSplit[0];

						// second field holds the VIP level
						try
						{
							info.iLevel = Integer.valueOf( strSplit[1] );

							// eValid is set only after the level parses, so a value like "A123,x"
							// keeps the ID and card number but leaves eValid unset.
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
					// Each price type goes into the map only when its value parses, so a missing
					// DP or BP leaves that key absent rather than zero.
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

	public static ArrayList<StoreAppItemRating> parseGetItemRatingsResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		ArrayList<StoreAppItemRating> alItemRatings = new ArrayList<StoreAppItemRating>();

		Node subChild;
		NodeList subNl;
		// Cell elements are matched anywhere in the document, not under a particular parent.
		subNl = doc.getElementsByTagName( "Cell" );
		for( int i = 0; i < subNl.getLength(); i++ )
		{
			StoreAppItemRating item = new StoreAppItemRating();

			subChild = subNl.item( i );
			item.strName = StoreAppXmlParser.getTagValueByTagName( "username", subChild );
			item.strComment = StoreAppXmlParser.getTagValueByTagName( "msg", subChild );
			// starCount has no catch, so a missing or non-numeric rating fails the whole result.
			item.iRating = Integer.valueOf( StoreAppXmlParser.getTagValueByTagName( "starCount", subChild ) );
			item.strProfileImagePathName = StoreAppXmlParser.getTagValueByTagName( "userpic", subChild );
			item.cRatingDate = StoreAppUtils.getCalendarFromStr( StoreAppXmlParser.getTagValueByTagName( "time", subChild ) );
			item.strSipAccount = StoreAppXmlParser.getTagValueByTagName( "sipid", subChild );

			alItemRatings.add( item );
		}

		return alItemRatings;
	}

	/**
	 * Every message gets the caller's store ID and the COOPSTORE category, because the response
	 * carries neither.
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
			// A response without a MessageId is treated as failed and returns null.
			if( msg.strMsgId.length() == 0 )
				msg = null;
		}

		return msg;
	}

	public static String parseSendLotteryResult( String strXML ) throws SAXException, XmlPullParserException, IOException, DOMException
	{
		String strMsgId = "";
		Document doc = StoreAppXmlParser.getDOMParser( strXML );
		NodeList nl = doc.getElementsByTagName( "REGLOT" );
		if( nl.getLength() > 0 )
		{
			Node node = nl.item( 0 );
			strMsgId = StoreAppXmlParser.getTagValueByTagName( "MessageId", node );
			// When MessageId is empty, the Result text is returned instead; an empty string means
			// no REGLOT element was found or both values were empty.
			if( strMsgId.length() == 0 )
				strMsgId = StoreAppXmlParser.getTagValueByTagName( "Result", node );
		}

		return strMsgId;
	}

}
