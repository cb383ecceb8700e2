/*
 * Builds every server endpoint URL this app calls and keeps them in static fields, then hands them
 * out through static getters. InitialConfig runs once; it picks host prefixes from a network
 * selector, resolves the product code, and composes each template from those bases. Getters then
 * fill the %s or %d placeholders with String.format, or append query parameters built from a
 * HashMap. Almost every URL field is null until InitialConfig runs, and String.format with a null
 * format throws, so InitialConfig must come first. Order and transaction IDs are stamped from the
 * SIP-server-corrected clock.
 */
package com.fendevan.storeapp.general.datastructure;

import android.content.Context;
import android.util.DisplayMetrics;

import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Holds only static state, shared by the whole process. No getter checks whether initialisation
 * has happened.
 */
public class StoreAppConfig {

	/**
	 * Once this is true, InitialConfig returns at once. The network, port, TCP mode and product
	 * code from the first call stay in force for the life of the process.
	 */
	static private boolean initialed = false;

	public static String DMT_DESTINATION = "AMST";
	public static String DMT_VERSION = "3.0";

	/**
	 * Starts as the empty string rather than null, so getYumiiUrl called before InitialConfig
	 * returns "".
	 */
	private static String YUMII_URL = "";
	private static String YUMII_URL_PREFIX = "";
	/**
	 * Base of most endpoints. InitialConfig sets it to HTTPS_PREFIX plus the store-info host, so
	 * it becomes plain http on the loopback network.
	 */
	private static String STOREINFO_URL;
	private static String STOREINFO_URL_PREFIX;
	private static String STOREINFO_URL_HTTP;
	
	private static String SEARCH_URL;
	private static String SEARCH_URL_PREFIX;
	private static String SEARCH_V3_URL;
	private static String SEORDERDISPLAY_URL;
	private static String MISCFILE_URL;
	
	private static String SIP_URL;
	private static String SIP_URL_PREFIX;

	/**
	 * Holds the SIP host alone, with no port. getSipDomain joins it to SIP_PORT, which is the raw
	 * port string the caller passed.
	 */
	public static String SIP_OUTBOUND_PROXY;
	public static String SIP_PORT;
	private static String STORESHARE_WEBAMST_URL;
	private static String PGBSTOREV20_URL;
	private static String COUPON_STATUS_URL;
	private static String UPDATECOUPON_URL;
	
	private static String AMST_MAIN_DATA_URL;

	private static String YUMII_ORDERSHARE_URL;
	private static String YUMII_ORDERSHAREWITHORDERID_URL;
	private static String YUMII_ASSETS_IMAGES_URL;
	
	/**
	 * Each of these three image templates takes exactly one %s, and their getters fill it.
	 */
	public static String BANNER_IMAGE_URL;
	public static String STORE_ICON_URL;
	public static String MENU_IMAGE_URL;
	private static String PGB_IMAGE_URL;
	
	private static String HTTP_PREFIX = "http://";
	/**
	 * Not final, because the loopback branch of InitialConfig points it at HTTP_PREFIX. Every URL
	 * composed from it afterwards uses http, including UB_CDSOAP_URL and GET_CONTACTS_URL.
	 */
	private static String HTTPS_PREFIX = "https://";
	private static String VSTORE_URL;
	private static String COUPON_URL;
	private static String STOREGROUP_URL;
	
	/**
	 * These three map templates are fixed at class load and do not depend on InitialConfig, so
	 * their getters work before initialisation. Street view takes latitude and then longitude.
	 */
	private static String STREET_VIEW_URL = "http://maps.googleapis.com/maps/api/streetview?size=150x100&location=%s,%s&heading=250&fov=90&pitch=-10&sensor=false";
	private static String STREE_BY_ADDRESS = "http://maps.googleapis.com/maps/api/geocode/xml?address=%s&sensor=false&language=zh_TW";
	private static String ADDRESS_TO_LOCATION_URL = "http://maps.googleapis.com/maps/api/geocode/xml?address=%s&sensor=true";
	
	private static String AMST_NEW_REGISTER_STEP1_URL;
	private static String AMST_NEW_REGISTER_STEP2_URL;
	private static String AMST_NEW_REGISTER_STEP3_URL;
	private static String AMST_NEW_REGISTER_URL_TOKEN;
	private static String AMST_ACCOUNT_SYNC_URL;
	private static String AMST_QUERY_ACCOUNT_SYNC_STATUS_URL;
	private static String AMST_Ver31_REG_URL;
	private static String AMST_Ver31_ACCOUNT_SYNC_URL;
	private static String AMST_Ver31_QUERY_ACCOUNT_SYNC_STATUS_URL;
	private static String AMST_VATCERT_URL;
	private static String AMST_GETPOINTCARD_URL;
	private static String AMST_SENDLOTTERY_URL;

	private static String OIN_SENDFCMTOKEN_URL;
	/**
	 * Fixed rather than derived from the network choice. It takes the token, the message and the
	 * phone in that order, and getGCMURL does not encode them.
	 */
	private static String GCM_URL = "https://push.storeapp.example/amst/apn/push_message.php?token=%s&message=%s&sound=default&type=Msg&phone=%s";
	private static String SENDSMS_URL;
	
	private static String CATHY_PAY_URL;
	private static String NEWEB_PAY_URL;
	private static String UB_CDPAY_URL;
	private static String UB_CDSOAP_URL;
	private static String CDPAY_STATUS_RECORD_URL;
	private static String CATHY_PAY_CARD_RECEIVER_PARTIAL_URL;
	private static String NEWEB_PAY_CARD_RECEIVER_PARTIAL_URL;
	
	private static String GET_CONTACTS_URL_PREFIX;
	private static String GET_CONTACTS_URL;
	private static String GET_CONTACTS_REDIRECT_PARTIAL_URL;
	private static String SEARCH_CONTACTS_URL;
	private static String V31_SEARCH_CONTACTS_URL;
	
	public static String MINUS4TOWN_URL;
	public static String MINUS4CITY_URL;
	public static String MINUS4ROAD_URL;
	public static String MINUS4SHOP_URL;
	
	public enum eBOOKINGTYPE {
		book,
		sold,
		delete
	}
	private static String GETCHAINSTORES_URL;
	private static String GETCHAINSTORESV40_URL;

	/**
	 * Fallback layout values in pixels, used until InitialConfig replaces them from the display
	 * metrics.
	 */
	private static int iSeatStatusColumnCount = 3;
	private static int iSeatStatusBtnMargin = 20;
	private static int iSeatStatusBtnPadding = 10;
	public static int I_STANDBYORDER_SORT = 6;

	public static int iGanttOnScreenDisplayMinutes = 150;
	
	private static String AMSTHOMEPAGEABOUTLINK;
	private static String APP_VERSION_URL;
	private static String QUERYMAINCOMPANYINFO_URL;
	private static String EULA_URL;
	private static String productCode;
	private static String QUERYVIPSTATUS_URL;
	private static String QUERYVIPINFO_URL;
	private static String SENDVIPINFO_URL;
	private static String EDITVIPINFO_URL;
	private static String BOOKING_URL;
	private static String QUERY_POINTSTORY_URL;
	private static String QUERY_POINT_URL;
	/**
	 * Copied from strTcpMode during initialisation and persisted by SaveToSharedPreferences.
	 */
	public static String tcpMode;
	private static String GETAPPLELINENETRADIOLINKURL;
	private static String FACEBOOK_PROFILE_IMAGE_URL;
	private static String APPINFO_URL;
	private static String ITEMTRACKING_URL;
	private static String QUERYITEMTRACKING_URL;
	private static String UPLOADRATING_URL;
	private static String GETITEMRATINGS_URL;
	private static String UPLOADPRINTCLUB_URL;
	private static String QUERYCOOPSHOP_URL;
	private static String QUERYAPPANNOUNCEMENT_URL;
	private static String SENDCUSTOMERMSG_URL;
	private static String SENDTOPCOLOTTERY_URL;
	private static String SENDQUESTIONNAIRE_URL;
	private static String SENDBINDINGINFO_URL;
	private static String SENDLOGINSTATUS_URL;
	private static String SENDCONFIGSWITCH_URL;
	private static String QUERY_UBNINFO_URL;
	private static String QUERY_TIMESALEINFO_URL;
	private static String GETHTMLDESC_URL;
	private static String GETSIPSERIALURL;
	private static String GETBOOKINGSTATUSURL;

	private static String OIN_CERT_URL;
	private static String OIN_GETDEMOACCOUNT_URL;
	private static String OIN_GETUSERINFO_URL;
	private static String OIN_GETSTOREINFO_URL;
	private static String OIN_ORDERSYNC_URL;
	private static String OIN_HOLIDAY_URL;
	private static String OIN_RESETPW_URL;
	private static String OIN_UPSERTBOOKINGHOURS_URL;
	private static String OIN_UPDATETABLEINFO_URL;
	private static String OIN_APIB11_URL;
	private static String OIN_APIA6_URL;
	private static String OIN_APIK4E_URL;
	private static String OIN_APIB15_URL;
	private static String OIN_APIK11_URL;
	
	public static boolean inCITestMode;
	
	public static long lSipServerTimeDelta;
	
	/**
	 * strSipNetwrok and context must be non-null: the first is dereferenced by equalsIgnoreCase
	 * and the second by getResources. The selector is matched case-insensitively against four
	 * names. Any other value, including the empty string, falls through to the default hosts.
	 */
	public static void InitialConfig(Context context, String strSipNetwrok, String strSipPort, String strTcpMode, String strProductCode, EnumVIPSystem eMemberSystem) {

		// A repeat call changes nothing, even when it passes different arguments.
		if (initialed) {
			return;
		}
  
		// A null or empty product code becomes "amst". Later templates bake this value in
		// directly, so it has to be settled before they are built.
		if(strProductCode != null && strProductCode.length() != 0) {
			productCode = strProductCode;
		}
		else {
			productCode = "amst";
		}
		
		// Set before the branches. Only the loopback and default branches override it, so the
		// test, QA and ifnetwork selections all keep this host for the share links.
		YUMII_URL_PREFIX = "www.storeapp.example";
		if(strSipNetwrok.equalsIgnoreCase("testnetwork")) {//switch test network
			STOREINFO_URL_PREFIX = "www.storeapp.example";
			SEARCH_URL_PREFIX = "www.storeapp.example";
			SIP_URL_PREFIX = "203.0.113.10";
			
			GET_CONTACTS_URL_PREFIX = "www.storeapp.example";
		}else if(strSipNetwrok.equalsIgnoreCase("qanetwork")) {//switch QA network
			STOREINFO_URL_PREFIX = "qa.storeapp.example";
			SEARCH_URL_PREFIX = "203.0.113.20";
			SIP_URL_PREFIX = "203.0.113.21"; 
			
			GET_CONTACTS_URL_PREFIX = "www.storeapp.example";
		}else if(strSipNetwrok.equalsIgnoreCase("ifnetwork")) {
			STOREINFO_URL_PREFIX = "storeinfo.partner.example";
			SEARCH_URL_PREFIX = "search.partner.example";
			SIP_URL_PREFIX = "sip.partner.example"; 
			
			GET_CONTACTS_URL_PREFIX = "www.storeapp.example";
		}else if(strSipNetwrok.equalsIgnoreCase("loopback")) {//stand-in servers on this machine
			STOREINFO_URL_PREFIX = "127.0.0.1:18443";
			YUMII_URL_PREFIX = "127.0.0.1:18443";
			SEARCH_URL_PREFIX = "127.0.0.1:18443";
			SIP_URL_PREFIX = "127.0.0.1";
			
			GET_CONTACTS_URL_PREFIX = "127.0.0.1:18443";
			// HttpUtils takes http as well; one plain port then serves the API and the images.
			HTTPS_PREFIX = HTTP_PREFIX;
		}else {
			STOREINFO_URL_PREFIX = "www.service.example";
			YUMII_URL_PREFIX = "share.service.example";
			SEARCH_URL_PREFIX = "www.service.example";
			SIP_URL_PREFIX = "203.0.113.30";
			
			GET_CONTACTS_URL_PREFIX = "www.service.example";
		}
		// The bases are composed only after a branch has chosen the prefixes. The http variant of
		// store-info is kept alongside the https one.
		YUMII_URL = HTTPS_PREFIX + YUMII_URL_PREFIX;
		STOREINFO_URL = HTTPS_PREFIX + STOREINFO_URL_PREFIX;
		STOREINFO_URL_HTTP = HTTP_PREFIX + STOREINFO_URL_PREFIX;
		SIP_PORT = strSipPort;
		// The port is baked in and the account is left as %s. With a SIP host "host" and port
		// "5060", getSipURL("1001") yields "sip:1001@host:5060".
		SIP_URL = "sip:%s@" + SIP_URL_PREFIX + ":" + SIP_PORT;
		SIP_OUTBOUND_PROXY = SIP_URL_PREFIX;
		/*
		 * Search
		 */
		SEARCH_URL = HTTP_PREFIX + SEARCH_URL_PREFIX + "/WowSE/StoreSEServlet?queryString=";
		// Both search endpoints always use plain http, whatever the network. The query string is
		// appended after the trailing "=" with no encoding.
		SEARCH_V3_URL = HTTP_PREFIX + SEARCH_URL_PREFIX + "/WowSE/q3?&queryString=";
		
		/*
		 * Store Info.
		 */
		BANNER_IMAGE_URL = HTTP_PREFIX + STOREINFO_URL_PREFIX + "/pub/images/store_banner/%s";
		// Image endpoints use plain http on the store-info host. MENU_IMAGE_URL is just the host
		// followed by %s, so the path a caller passes must start with "/".
		STORE_ICON_URL = HTTP_PREFIX + STOREINFO_URL_PREFIX + "/pub/images/store_icon/268_262/%s";
		MENU_IMAGE_URL = HTTP_PREFIX + STOREINFO_URL_PREFIX + "%s";

		// This template carries three %s placeholders, which getStoreURL fills in argument order.
		VSTORE_URL = STOREINFO_URL + "/amst/dmt/getstore.php?vStore=%s&vVersion=%s&vPhone=android&mp=%s&sh=1";
		STOREGROUP_URL = STOREINFO_URL + "/amst/dmt/store_group.php?vGroupID=%s&vVersion=2.0&vPhone=iphone";
		COUPON_URL = STOREINFO_URL + "/amst/dmt/coupon.php?name=%s&coupon=%s";
		COUPON_STATUS_URL = STOREINFO_URL + "/amst/pg/service/query_coupon.php?store_phone=%s&coupon_id=%s";
		
		STORESHARE_WEBAMST_URL = HTTP_PREFIX + SEARCH_URL_PREFIX + "/amst-web/Store_input?vo.storeId=%s";
		
		AMST_NEW_REGISTER_STEP1_URL = STOREINFO_URL + "/amst/dmt/setNewMemberAuth.php?phone=%s";
		AMST_NEW_REGISTER_STEP2_URL = STOREINFO_URL + "/amst/dmt/setNewMemberAuth.php?name=%s&password=%s&platform=android";
		AMST_NEW_REGISTER_STEP3_URL = STOREINFO_URL + "/amst/dmt/setNewMemberAuth.php?name=%s&nickname=%s";
		AMST_NEW_REGISTER_URL_TOKEN = STOREINFO_URL + "/amst/dmt/setNewMemberAuth.php?name=%s&token=%s";
		AMST_ACCOUNT_SYNC_URL = STOREINFO_URL + "/amst/dmt/setAccountRelation.php?loginType=CELL_PHONE&loginAccount=%s&boundType=%s&boundAccount=%s";
		AMST_QUERY_ACCOUNT_SYNC_STATUS_URL = STOREINFO_URL + "/amst/dmt/mobile/checkAccountRelation.php?queryAccount=%s";
		// These three embed the product code as a literal rather than a placeholder, and already
		// end in query parameters. Their callers therefore append "&name=value" pairs instead of
		// starting a new "?".
		AMST_Ver31_REG_URL = STOREINFO_URL + "/amst/dmt/setNewMemberAuthProdId.php?from=App&platform=android&pid=" + StoreAppConfig.productCode;
		AMST_Ver31_ACCOUNT_SYNC_URL = STOREINFO_URL + "/amst/dmt/setAccountRelationProdId.php?from=App" + "&pid=" + StoreAppConfig.productCode;
		AMST_Ver31_QUERY_ACCOUNT_SYNC_STATUS_URL = STOREINFO_URL + "/amst/dmt/mobile/checkPrivateAccountRelation.php?pid=" + StoreAppConfig.productCode + "&queryAccount=%s";

		AMST_VATCERT_URL = STOREINFO_URL + "/amst/amst3_test/approve.php?vat=%s&pw=%s";
		
		SENDSMS_URL = STOREINFO_URL + "/amst/apn/welcome_msg.php?phone=%s&message=%s";
		SEORDERDISPLAY_URL = HTTP_PREFIX + STOREINFO_URL_PREFIX +"/amst/settour/index.php?r=mobile/order&ormark=%s&mview=1";

		StoreAppConfig.tcpMode = strTcpMode;
		
		initialed = true;
		
		MINUS4CITY_URL = STOREINFO_URL + "/amst/pg/service/seven/get_city.php";
		MINUS4TOWN_URL = STOREINFO_URL + "/amst/pg/service/seven/get_town.php";
		MINUS4ROAD_URL = STOREINFO_URL + "/amst/pg/service/seven/get_road.php";
		MINUS4SHOP_URL = STOREINFO_URL + "/amst/pg/service/seven/get_seven.php";
		MISCFILE_URL = STOREINFO_URL + "/amst/dmt/file/temp/%s";
		
		CATHY_PAY_URL = STOREINFO_URL + "/amst/dmt/cashflow/index.php";
		NEWEB_PAY_URL = STOREINFO_URL + "/amst/dmt/cashflow/index_neweb.php";
		UB_CDPAY_URL = STOREINFO_URL + "/amst/dmt/cashflow/ub_index.php";

		// Uses a fixed host rather than one of the chosen prefixes, so only the loopback scheme
		// swap changes it.
		UB_CDSOAP_URL = HTTPS_PREFIX + "203.0.113.40/epayment/services/EpayHubSoap?wsdl";

		CDPAY_STATUS_RECORD_URL = STOREINFO_URL + "/amst/dmt/cashflow/ub/card_mobile/receive.php";
		// Unlike the fields around them, these two hold a bare file name rather than a full URL.
		CATHY_PAY_CARD_RECEIVER_PARTIAL_URL= "receive.php";
		NEWEB_PAY_CARD_RECEIVER_PARTIAL_URL= "receive.php";
		
		// The redirect value is a path only, with no scheme or host.
		GET_CONTACTS_URL = HTTPS_PREFIX + GET_CONTACTS_URL_PREFIX + "/oauth/oauth";
		GET_CONTACTS_REDIRECT_PARTIAL_URL = "/oauth/callbackoauth";
		SEARCH_CONTACTS_URL = STOREINFO_URL + "/amst/dmt/mobile/getFriendSipList.php";
		V31_SEARCH_CONTACTS_URL = STOREINFO_URL + "/amst/dmt/mobile/getPrivateFriendSipList.php";
		
		// The product codes "topco" and "dav" (matched case-insensitively) switch the main-data
		// endpoint. Either way the template takes a single %s, which getAmstMainDataURL fills with
		// the store phone.
		if("topco".equalsIgnoreCase(StoreAppConfig.productCode) || "dav".equalsIgnoreCase(StoreAppConfig.productCode)) {
			AMST_MAIN_DATA_URL = STOREINFO_URL + "/ags/dist/api/topActivities.php?pid=%s";
		}else {
			AMST_MAIN_DATA_URL = STOREINFO_URL + "/amst/amst3_test/AMST_3_B22_1.php?main_store_phone=%s";

		}
		AMST_GETPOINTCARD_URL = STOREINFO_URL + "/amst/dmt/activity/getWebActivityDetail.php?actid=%s";
		AMST_SENDLOTTERY_URL = STOREINFO_URL + "/amst/dmt/mobile/promos/collecting_point.php?actid=%s&phone=%s&username=%s";
		GETCHAINSTORES_URL =  STOREINFO_URL + "/amst/dmt/mobile/get_substore.php?ProdID=%s";
		GETCHAINSTORESV40_URL =  STOREINFO_URL + "/ags/dist/api/get_substore.php?MainStorePhone=%s";
		AMSTHOMEPAGEABOUTLINK = "" + STOREINFO_URL;
		APP_VERSION_URL = STOREINFO_URL + "/amst/dmt/mobile/get_version.php?pid=%s&pt=android";
		UPDATECOUPON_URL = STOREINFO_URL + "/amst/dmt/mobile/coupons/updateNoProdId.php";
		QUERYMAINCOMPANYINFO_URL = STOREINFO_URL + "/amst/dmt/storeapp/checkMainStorePhone.php?branchAccount=%s";

		EULA_URL = STOREINFO_URL + "/amst/amst3_test/html/IFhtml/SERVICE-1440.html";
		
		// Only "topco" switches the member endpoints; "dav" takes the else branch. In that branch,
		// editing and creating member info share the same URL.
		if("topco".equalsIgnoreCase(StoreAppConfig.productCode)) {
			SENDVIPINFO_URL = STOREINFO_URL + "/ags/dist/api/setNewMemberInfoWithLevel.php";
			QUERYVIPINFO_URL = STOREINFO_URL + "/ags/dist/api/queryMemberInfo.php";
			QUERYVIPSTATUS_URL = STOREINFO_URL + "/ags/dist/api/queryMemberStatus.php";
			EDITVIPINFO_URL = STOREINFO_URL + "/ags/dist/api/editMemberInfo.php";
		}else {
			SENDVIPINFO_URL = STOREINFO_URL + "/amst/dmt/setNewMemberInfoWithLevel.php";
			QUERYVIPINFO_URL = STOREINFO_URL + "/amst/dmt/mobile/member/queryMemberInfo.php";
			QUERYVIPSTATUS_URL = STOREINFO_URL + "/amst/dmt/queryMemberStatus.php";
			EDITVIPINFO_URL = SENDVIPINFO_URL;
		}
		QUERY_UBNINFO_URL =  STOREINFO_URL + "/amst/dmt/company_id_info.php?companyId=%s";
		QUERY_TIMESALEINFO_URL = STOREINFO_URL + "/amst/dmt/models/getPromoListInfo.php?AId=%s&prod_phone=%s";

		
		// The third placeholder is %d, so getBookingURL must pass an integer there.
		BOOKING_URL = STOREINFO_URL + "/amst/dmt/models/buypromositem.php?pid=%s&sipid=%s&lc=%d&orderid=%s";
		QUERY_POINTSTORY_URL = STOREINFO_URL + "/amst/dmt/models/Query_user_fund.php?sipid=%s&type=%s";
		QUERY_POINT_URL = STOREINFO_URL + "/amst/dmt/models/Query_fund.php?sipid=%s";
		GETAPPLELINENETRADIOLINKURL = STOREINFO_URL + "/amst/dmt/getHinetRadioTokenUrl.php?address=%s";
		FACEBOOK_PROFILE_IMAGE_URL = HTTP_PREFIX + "graph.facebook.com/%s/picture"; 
		APPINFO_URL = STOREINFO_URL + "/ags/dist/api/brandinfo.php?app_id=%s";
		ITEMTRACKING_URL = STOREINFO_URL + "/ags/dist/api/editItemTrackList.php?prodstoreid=%s&sipid=%s&action=%s";
		QUERYITEMTRACKING_URL = STOREINFO_URL + "/ags/dist/api/queryItemTrackList.php?sipid=%s";
		UPLOADRATING_URL = STOREINFO_URL + "/ags/dist/api/setItemEvaluate.php";
		GETITEMRATINGS_URL = STOREINFO_URL + "/ags/dist/api/queryItemEvaluate.php?itemid=%s";
		UPLOADPRINTCLUB_URL = STOREINFO_URL + "/ags/dist/api/upload_user_image.php";
		QUERYCOOPSHOP_URL = STOREINFO_URL + "/ags/dist/api/querySpecialshop.php?brandphone=%s";
		QUERYAPPANNOUNCEMENT_URL = STOREINFO_URL + "/ags/dist/api/queryAnnouncement.php?pid=%s";
		SENDCUSTOMERMSG_URL = STOREINFO_URL + "/ags/dist/api/setCustomerMessage.php";
		SENDTOPCOLOTTERY_URL = STOREINFO_URL + "/ags/dist/api/regedit_lottery.php?activityid=%s&sipid=%s&brandphone=%s";
		SENDQUESTIONNAIRE_URL = STOREINFO_URL + "/ags/dist/api/response_question.php";
		SENDBINDINGINFO_URL = STOREINFO_URL + "/ags/dist/api/bindingInfo.php?binding=Y&sipid=%s&memberid=%s&brandphone=%s";
		SENDLOGINSTATUS_URL = STOREINFO_URL + "/ags/dist/api/prod_login_setting.php?sipid=%s&pid=%s&login=%s";
		SENDCONFIGSWITCH_URL = STOREINFO_URL + "/ags/dist/api/user_apn_setting.php";
		GETHTMLDESC_URL = STOREINFO_URL + "/ags/dist/api/multiImgText.php?type=%s&id=%s" ;
		// Embeds the product code in the query string, so this URL needs no arguments.
		GETSIPSERIALURL = STOREINFO_URL + "/ags/dist/api/userGetSipId.php?app_id=" + productCode;
		GETBOOKINGSTATUSURL=STOREINFO_URL+"/ags/dist/api/bookingQuery.php?MainStorePhone=%s&BookingDate=%s";
		
		OIN_CERT_URL = STOREINFO_URL + "/login/D2_staffapp_login";
		OIN_GETDEMOACCOUNT_URL = STOREINFO_URL + "/login/D4_try_the_demo";
		OIN_GETUSERINFO_URL = STOREINFO_URL + "/store/secure/oinapp/D1_staff_query";
		OIN_GETSTOREINFO_URL = STOREINFO_URL + "/store/B1_get_store_info";
		OIN_ORDERSYNC_URL = STOREINFO_URL + "/order/E1_owner_app_query_order_list";
		OIN_HOLIDAY_URL = STOREINFO_URL + "/store/B9_holiday_list";
		OIN_RESETPW_URL = STOREINFO_URL + "/login/D5_reset_password";
		OIN_SENDFCMTOKEN_URL = STOREINFO_URL + "/store/A8_get_mobile_token";
		OIN_UPSERTBOOKINGHOURS_URL = STOREINFO_URL + "/store/secure/oinapp/K4b_upsert_booking_hours";
		OIN_UPDATETABLEINFO_URL = STOREINFO_URL + "/store/secure/oinapp/K5b_update_table_info";
		OIN_APIB11_URL = STOREINFO_URL + "/booking/B11_setup_standby_order";
		YUMII_ORDERSHARE_URL = YUMII_URL + "/share?order_share=%s&btn=1";
		YUMII_ORDERSHAREWITHORDERID_URL = YUMII_URL + "/share?order_id=%s&btn=1";
		YUMII_ASSETS_IMAGES_URL = YUMII_URL + "/assets/images";
		OIN_APIA6_URL = STOREINFO_URL + "/login/A6_get_user_info";
		OIN_APIK4E_URL = STOREINFO_URL + "/store/secure/oinapp/K4e_set_auto_orderstate_change_rule";
		OIN_APIB15_URL = STOREINFO_URL + "/store/B15_query_coin_account_status";
		OIN_APIK11_URL = STOREINFO_URL + "/login/secure/oinapp/K11_update_operator_main_info";
		
		// Scales the button margin and padding by screen density and truncates them to whole
		// pixels. At density 2.75, the margin is 22 (from 22.0) and the padding is 27 (from 27.5).
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		iSeatStatusBtnMargin = Double.valueOf(outMetrics.density * 8).intValue();
		iSeatStatusBtnPadding = Double.valueOf(outMetrics.density * 10).intValue();
		
		// Integer division by 200 pixels. A screen 1080 pixels wide gives 5 columns, and any
		// screen narrower than 200 pixels gives 0.
		iSeatStatusColumnCount = outMetrics.widthPixels/200;
		
	}

	/**
	 * url must be non-null. Any value starting with "http", which includes "https", is returned
	 * unchanged. A bare file name such as "a.jpg" is put into the banner template, giving a URL
	 * ending in "/pub/images/store_banner/a.jpg".
	 */
	static public String getBannerImageURL(String url) {
		if(url.startsWith("http")) return url;
		return String.format(BANNER_IMAGE_URL, url);
	}
	/**
	 * Unlike getLocationURL, this does not encode the address, so spaces or reserved characters
	 * reach the query as they are.
	 */
	static public String getStreeAdrressURL(String adrs) {
 		if(adrs.startsWith("http")) return adrs;
		return String.format(STREE_BY_ADDRESS, adrs);
	}
	static public String getStoreURL(String phone, String lat, String lng) {
		return String.format(VSTORE_URL, phone, lat, lng);
	}

	
	static public String getSipURL(String account) {
		return String.format(SIP_URL, account);
	}
	
	/**
	 * Returns host:port with no "sip:" scheme, e.g. "host:5060".
	 */
	static public String getSipDomain() {
		return SIP_OUTBOUND_PROXY + ":" + SIP_PORT;
	}

	static public String getStreetURL(String lat, String lng) {
		return String.format(STREET_VIEW_URL, lat, lng);
	}

	/**
	 * Encodes the address as UTF-8 form data, so a space becomes "+". Java requires UTF-8 support,
	 * so the catch branch, which falls back to the raw address, is not reached in practice.
	 */
	static public String getLocationURL(String adrs) {
		try {
			return String.format(ADDRESS_TO_LOCATION_URL, URLEncoder.encode(adrs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return String.format(ADDRESS_TO_LOCATION_URL, adrs);
		}
	}
	
	static public String getSendSMSURL(String phone, String message) {
		return String.format(SENDSMS_URL, phone, message);
	}
	
	static public String getMenuImageURL(String url) {
 		if(url.startsWith("http")) return url;
		return String.format(MENU_IMAGE_URL, url);
	}

	/**
	 * Plain concatenation, so the caller must encode queryString beforehand.
	 */
	static public String getSearchURL(String queryString) {
		return SEARCH_URL + queryString;
	}
	
	/**
	 * searchInfo.location must be non-null. The query takes the form "lat,lng;radius;;" followed
	 * by an optional registration ordinal, then "%7C", the store-type list, "%7C%7C", an optional
	 * "DL", "%7C;" and the encoded search text. For latitude 25.0, longitude 121.5, radius 500, no
	 * registration filter, delivery on, search "tea" and page 2, the query begins
	 * "25.0,121.5;500;;%7C", then has the type list, then ends "%7C%7CDL%7C;tea&pageNo=2".
	 */
	static public String getSearchURLV3(StoreSearchInfo searchInfo) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(SEARCH_V3_URL).append(searchInfo.location.getLatitude()).append(",")
							.append(searchInfo.location.getLongitude()).append(";")
							.append(searchInfo.iRadiusinMeter).append(";;");
		try {
			
			if(searchInfo.isRegistered != null) {
				// Sends the enum's ordinal, so the server depends on the declaration order of that
				// enum.
				sb.append(searchInfo.isRegistered.ordinal());
			}
			// URLEncoder turns "|" into "%7C", so the separators arrive encoded while the ";" and
			// "," separators stay literal.
			sb.append(URLEncoder.encode("|", "utf-8"));
			sb.append(StoreAppUtils.ArrayListToDelimiterString(searchInfo.alStoreType, null))
							.append(URLEncoder.encode("||", "utf-8"));
			if(searchInfo.bCanDeliver) sb.append("DL");
			sb.append(URLEncoder.encode("|", "utf-8"))
							.append(";");
			if(searchInfo.strSearch != null && searchInfo.strSearch.length() > 0) {
				sb.append(URLEncoder.encode(searchInfo.strSearch, "utf-8"));
			}
			// Pages 1 and below, including 0, leave out the pageNo parameter.
			if(searchInfo.iPageNo > 1) {
				sb.append("&pageNo=")
							.append(searchInfo.iPageNo);
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			// On an encoding failure, it returns the v1 base with no query string at all.
			return SEARCH_URL;
		}
		return sb.toString();
	}	

	/**
	 * Same rule as the banner getter: values starting with "http" pass through, and anything else
	 * is put into the icon template.
	 */
	static public String getStoreIconURL(String url) {
		if(url.startsWith("http")) return url;
		return String.format(STORE_ICON_URL, url);
	}
	
	/**
	 * The timestamp has 17 digits (yyyyMMddHHmmssSSS) and comes from the SIP-server-corrected
	 * clock. The type name is appended only when the prefix does not already contain it anywhere.
	 * With a type named "T", prefix "AB" gives "ABT" plus the digits, and prefix "ABT" gives the
	 * same result.
	 */
	static public String getOrderID(String strPrefix, StoreAppOrder.MobileOrWEB MWtype) {
		StringBuilder sb = new StringBuilder();
		String nowDate = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(StoreAppUtils.getSIPServerCorrectedNow().getTime());
		if(strPrefix.contains(MWtype.name())) {
			sb.append(strPrefix).append(nowDate);
		}else {
			sb.append(strPrefix).append(MWtype.name()).append(nowDate);
		}
		return sb.toString();
	}
	/**
	 * Always inserts the type's string form, with no duplicate check, and ends the ID with
	 * ".child".
	 */
	static public String getChildOrderID(String strPrefix, StoreAppOrder.MobileOrWEB MWtype) {
		StringBuilder sb = new StringBuilder();
		String nowDate = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(StoreAppUtils.getSIPServerCorrectedNow().getTime());
		sb.append(strPrefix).append(MWtype).append(nowDate).append(".child");
		return sb.toString();
	}
	static public String getGCMURL(String token, String message, String phone) {
		return String.format(GCM_URL, token, message, phone);
	}
	
	static public String getStoreGroupURL(String sGroupId) {
		return String.format(STOREGROUP_URL, sGroupId);
	}
	
	static public String getCouponURL(String phone, String couponCode, String Ver) {
		return String.format(COUPON_URL, phone, couponCode);
	}
	
	static public String getQueryCouponStatusURL(String phone, String couponID) {
		return String.format(COUPON_STATUS_URL, phone, couponID);
	}
	
	static public String getPgbImageURL(String phone) {
		if(phone.startsWith("http")) return phone;
		return String.format(PGB_IMAGE_URL, phone);
	}
	
	static public HashMap<String, String> getMinus4TownURLParams(String city) {
		return getMinus4URLParams(city, null, null);
	}
	
	static public HashMap<String, String> getMinus4RoadURLParams(String city, String town) {
		return getMinus4URLParams(city, town, null);
	}
	
	/**
	 * Null or empty values are left out. The town and road helpers pass null for the levels they
	 * omit, so ("C", "", null) yields only city_name=C.
	 */
	static public HashMap<String, String> getMinus4URLParams(String city, String town, String road) {
		HashMap<String, String> params = new HashMap<String, String>();
		if(city != null && city.length() > 0) params.put("city_name", city);
		if(town != null && town.length() > 0) params.put("town_name", town);
		if(road != null && road.length() > 0) params.put("road_name", road);
		
		return params;
	}
	
	/**
	 * A null or empty main store phone selects the older endpoint, keyed by the configured product
	 * code. Any other value selects the v40 endpoint, keyed by that phone.
	 */
	static public String getChainStoresURL(String mainStorePhone) {
		if(mainStorePhone == null || mainStorePhone.length() == 0) {
			return String.format(GETCHAINSTORES_URL, productCode);
		}else {
			return String.format(GETCHAINSTORESV40_URL, mainStorePhone);
		}
	}

	/**
	 * Passes null as the used date, so no used_date parameter is produced.
	 */
	static public String getUpdateCouponURL(String store_phone, String coupon_id, String member_phone, int coupon_state, String order_id, String strUsedAt) {
		return getUpdateCouponURL(store_phone, coupon_id, member_phone, coupon_state, order_id, strUsedAt, null); 
	}

	/**
	 * Builds a GET URL from a parameter map. store_phone, store_kind (always "HDL"), coupon_id and
	 * coupon_state are always present. member_phone, order_id and used_at are added only when
	 * non-empty. used_date is added whenever strUsedDate is non-null, including when it is empty.
	 */
	static public String getUpdateCouponURL(String store_phone, String coupon_id, String member_phone, int coupon_state, String order_id, String strUsedAt, String strUsedDate) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("store_phone", store_phone);
		postParams.put("store_kind", "HDL");
		postParams.put("coupon_id", coupon_id);
		if(member_phone != null && member_phone.length() > 0) {
			postParams.put("member_phone", member_phone);
		}
		postParams.put("coupon_state", String.valueOf(coupon_state));
		if(order_id != null && order_id.length() > 0) {
			postParams.put("order_id", order_id);
		}
		if(strUsedAt != null && strUsedAt.length() > 0) {
			postParams.put("used_at", strUsedAt);
		}
		if(strUsedDate != null && strUsedDate.length() >= 0) {
			postParams.put("used_date", strUsedDate);
		}
		return  StoreAppConfig.UPDATECOUPON_URL + "?" + 
			StoreAppUtils.MapToUrlParameter(postParams);
	}
	
	static public String getStoreInfoURL() {
		return STOREINFO_URL;
	}
	
	/**
	 * Values starting with "http" pass through; anything else fills the temp-file template.
	 */
	static public String getMiscFileURL(String phone) {
		if(phone.startsWith("http")) return phone;
		return String.format(MISCFILE_URL, phone);
	}
	
	static public String getSEorderDisplayURL(String sOrMark) {
		return String.format(SEORDERDISPLAY_URL, sOrMark);
	}
	
	static public String getCathyPayURL() {
		return CATHY_PAY_URL;
	}

	static public String getNewebPayURL() {
		return NEWEB_PAY_URL;
	}

	static public String getUB_CDPayURL() {
		return UB_CDPAY_URL;
	}

	static public String getUB_CDSoapURL() {
		return UB_CDSOAP_URL;
	}
	
	static public String getCDPAY_STATUS_RECORD_URL() {
		return CDPAY_STATUS_RECORD_URL;
	}
	
	static public String getCathyPayCardReceiverPartialURL() {
		return CATHY_PAY_CARD_RECEIVER_PARTIAL_URL;
	}

	static public String getNewebPayCardReceiverPartialURL() {
		return NEWEB_PAY_CARD_RECEIVER_PARTIAL_URL;
	}

	static public String getContactsURL() {
		return GET_CONTACTS_URL;
	}
	static public String getContactsRedirectPartialURL() {
		return GET_CONTACTS_REDIRECT_PARTIAL_URL;
	}
	static public String getSearchContactsURL() {
		return SEARCH_CONTACTS_URL;
	}
	static public String getV31SearchContactsURL() {
		return V31_SEARCH_CONTACTS_URL;
	}
	static public String getAmstMainDataURL(String storePhone) {
		return String.format(AMST_MAIN_DATA_URL, storePhone);
	}
	
	static public String getAmstNewRegisterStep1URL(String strPhone) {
		return String.format(AMST_NEW_REGISTER_STEP1_URL, strPhone);
	}
	static public String getAmstVer31RegisterStep1URL(String strAccount, EnumAccountSyncType eAcctType) {
		String strField;
		switch (eAcctType) {
		case EMAIL:
			strField = "email";
			break;
		default: // default Phone 
			strField = "phone";
			break;
		}
		return String.format(AMST_Ver31_REG_URL+ "&%s=%s", strField, strAccount);
	}
	/**
	 * The older form fills the positional template and does not encode the values.
	 */
	static public String getAmstNewRegisterStep2URL(String strPhone, String strPwd) {
		return String.format(AMST_NEW_REGISTER_STEP2_URL, strPhone, strPwd);
	}
	static public String getAmstNewRegisterStep2URL(String strAccount, String strPwd, EnumAccountSyncType eAcctType) {
		return getAmstNewRegisterStep2URL(strAccount, strPwd, null, null, eAcctType);
	}
	/**
	 * The type chooses the key: EMAIL gives eid, FB_ID gives fid, GMAIL gives gid, and CELL_PHONE
	 * or any other type gives mid. A null eAcctType throws NullPointerException in the switch. The
	 * password, company ID and member ID are sent only when non-empty. Step 2 and step 3 both post
	 * to the same v3.1 registration URL and differ only in their parameters.
	 */
	static public String getAmstNewRegisterStep2URL(String strAccount, String strPwd, String companyId, String memberId, EnumAccountSyncType eAcctType) {
			
		HashMap<String, String> params = new HashMap<String, String>();
		switch (eAcctType) {
		case EMAIL :
			params.put("eid", strAccount);
			break;
		case FB_ID :
			params.put("fid", strAccount);
			break;
		case GMAIL:
			params.put("gid", strAccount);
			break;
		case CELL_PHONE :
		default :
			params.put("mid", strAccount);
			break;
		}
		if(strPwd != null && strPwd.length() > 0) params.put("password", strPwd);
		if(companyId != null && companyId.length() > 0) params.put("companyId", companyId);
		if(memberId != null && memberId.length() > 0) params.put("memberId", memberId);
		return AMST_Ver31_REG_URL + "&" + StoreAppUtils.MapToUrlParameter(params);
	}
	static public String getAmstNewRegisterStep3URL(String strPhone, String strNickName) {
		return String.format(AMST_NEW_REGISTER_STEP3_URL, strPhone, strNickName);
	}
	/**
	 * Uses the same key mapping as step 2, and the nickname is added only when non-empty.
	 */
	static public String getAmstNewRegisterStep3URL(String strAccount, String strNickName, EnumAccountSyncType eAcctType) {
		HashMap<String, String> params = new HashMap<String, String>();
		switch (eAcctType) {
		case EMAIL :
			params.put("eid", strAccount);
			break;
		case FB_ID :
			params.put("fid", strAccount);
			break;
		case GMAIL :
			params.put("gid", strAccount);
			break;
		case CELL_PHONE :
		default :
			params.put("mid", strAccount);
			break;
		}
		if(strNickName != null && strNickName.length() > 0) params.put("nickname", strNickName);
		return AMST_Ver31_REG_URL + "&" + StoreAppUtils.MapToUrlParameter(params);
	}
	
	static public String getAmstAccountSyncURL(String loginPhone, String bondType, String bondAccount) {
		return String.format(AMST_ACCOUNT_SYNC_URL, loginPhone, bondType, bondAccount);
	}
	/**
	 * All four parameters are always sent, with both account types given by their enum names. The
	 * login account goes under loginAccount whatever loginType says.
	 */
	static public String getAmstAccountSyncURL(String loginMobilePhone, EnumAccountSyncType bondType, String bondAccount, EnumAccountSyncType loginType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loginType", loginType.name());
		params.put("loginAccount", loginMobilePhone);
		params.put("bondType", bondType.name());
		params.put("bondAccount", bondAccount);
		return AMST_Ver31_ACCOUNT_SYNC_URL + "&" + StoreAppUtils.MapToUrlParameter(params);
	}
	static public String getAmstV31QueryAccountSyncStatusURL(String strPhone) {
		return String.format(AMST_Ver31_QUERY_ACCOUNT_SYNC_STATUS_URL, strPhone);
	}
	static public String getAmstQueryAccountSyncStatusURL(String strPhone) {
		return String.format(AMST_QUERY_ACCOUNT_SYNC_STATUS_URL, strPhone);
	}
	
	static public String getVATCertURL(String vat, String pwd) {
		return String.format(AMST_VATCERT_URL, vat, pwd);
	}
	
	static public String getStoreShareWebAmstURL(String strStoreId) {
		return String.format(STORESHARE_WEBAMST_URL, strStoreId);
	}
	
	static public String getPointCardURL(String activityID) {
		return String.format(AMST_GETPOINTCARD_URL, activityID);
	}
	
	static public String getSendLotteryURL(String activityID, String phone, String strAcctId) {
		return String.format(AMST_SENDLOTTERY_URL, activityID, phone, strAcctId);
	}
	/**
	 * The only placeholder is filled with the configured product code.
	 */
	static public String getAmstAppVersionURL() {
		return String.format(APP_VERSION_URL, productCode);
	}
	
	static public String getAmstHomePageAboutLink() {
		return AMSTHOMEPAGEABOUTLINK;
	}
	
	public static String getCouponQueryURL(String strMiniCode) {
		return String.format(APP_VERSION_URL, strMiniCode);
	}

	static public String getQueryMainCompanyURL(String branchPhone) {
		return String.format(QUERYMAINCOMPANYINFO_URL, branchPhone);
	}
	
	static public String getEulaURL() {
		return EULA_URL;
	}
	
	static public String getProductCode() {
		return productCode;
	}
	
	/**
	 * Always sends from=App, the configured pid and the member-system name. EMAIL accounts go
	 * under "email"; every other type goes under "phone".
	 */
	static public String getQueryVIPStatusURL(EnumAccountSyncType eAcctType, String userAccount, EnumVIPSystem ms) { 
		String strField;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", "App");
		params.put("pid", productCode);
		params.put("ms", ms.name());
		
		switch (eAcctType) {
		case EMAIL:
			strField = "email";
			break;
		default: // default Phone 
			strField = "phone";
			break;
		}
		params.put(strField, userAccount);
		return QUERYVIPSTATUS_URL + "?" + StoreAppUtils.MapToUrlParameter(params);
	}

	/**
	 * The optional fields are skipped only when null; an empty string is still sent as an empty
	 * parameter. This differs from the builders above, which also skip empty values.
	 */
	static public String getQueryVIPInfoURL(String strSipId, EnumVIPSystem ms, String memberId, String mID, String mCard, String mPhone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", "App");
		params.put("pid", productCode);
		params.put("ms", ms.name());
		params.put("sipid", strSipId);
		
		if(memberId != null) {
			params.put("memberid", memberId);
		}
		if(mID != null) {
			params.put("brandphone", mID);
		}
		if(mCard != null) {
			params.put("membercard", mCard);
		}
		if(mPhone != null) {
			params.put("mobilephone", mPhone);
		}
		return QUERYVIPINFO_URL + "?" + StoreAppUtils.MapToUrlParameter(params);
	}
	static public String getSendVIPInfoURL() {
		return SENDVIPINFO_URL;
	}
	
	static public String getBookingURL(String sPrdID, String sipid, int lum, String strOrderId) {
		return String.format(BOOKING_URL, sPrdID, sipid, lum, strOrderId);
	}
	
	/**
	 * TOURISM maps to "travel"; every other point type maps to "regular".
	 */
	static public String getQueryPointHistoryURL(String strSipID, EnumPointType ptType) {
		switch (ptType) {
		case TOURISM :
			return String.format(QUERY_POINTSTORY_URL, strSipID, "travel");
		default :
			return String.format(QUERY_POINTSTORY_URL, strSipID, "regular");
		}
	}
	
	static public String getQueryPointURL(String strSipID) {
		return String.format(QUERY_POINT_URL, strSipID);
	}

	/**
	 * Does nothing when context is null. It writes values set by InitialConfig, so calling it
	 * before initialisation stores nulls.
	 */
	static public void SaveToSharedPreferences(Context context) {
		if(context != null) {
			SharedPreferencesSettings Setting = new SharedPreferencesSettings(context);
			
			String strLoginVia = null;
			EnumAccountSyncType eLoginVia = EnumAccountSyncType.CELL_PHONE;
			try {
				strLoginVia = Setting.getPreferenceValue(SharedPreferencesSettings.PK_LOGIN_VIA, EnumAccountSyncType.CELL_PHONE.name());
				eLoginVia = Enum.valueOf(EnumAccountSyncType.class, strLoginVia);
			}
			catch (Exception e) {
				eLoginVia = EnumAccountSyncType.CELL_PHONE;
			}

			Setting.setPreferenceValue(SharedPreferencesSettings.REGISTER_GCM_TOKEN_URLFORMAT, OIN_SENDFCMTOKEN_URL);
			Setting.setPreferenceValue(SharedPreferencesSettings.PK_SIP_OUTBOUND_PROXY, SIP_OUTBOUND_PROXY);
			Setting.setPreferenceValue(SharedPreferencesSettings.PK_SIP_PORT, SIP_PORT);
			Setting.setPreferenceValue(SharedPreferencesSettings.PK_TCP_PROTOCOL, tcpMode);
		}
		
	}

	/**
	 * sUInfo must be non-null and strVIPCardSN non-null, because its length is read. The gender is
	 * sent as its ordinal, and a missing gender becomes the NONE ordinal. The address joins city,
	 * area and address with no separator, so a null part shows up as the text "null". The mobile
	 * number fills both mobile and telephone.
	 */
	static public HashMap<String, String> StoreAppVIPUserInfotoPostParameter(StoreAppVIPUserInfo sUInfo, String strSipId)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Creates a new formatter on each call. Its output has milliseconds and a numeric zone
		// offset such as "+0800".
		SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		params.put("sipid", strSipId);
		params.put("name", sUInfo.strName);
		if(sUInfo.eGender != null) {
			params.put("sex", String.valueOf(sUInfo.eGender.ordinal()));
		}
		else {
			params.put("sex", String.valueOf(EnumGender.NONE.ordinal()));
		}
		params.put("email", sUInfo.strEmail);
		params.put("mobile", sUInfo.strMobile);
		if(sUInfo.cBirthday != null) {
			params.put("birthday", spdf.format(sUInfo.cBirthday.getTime()));
		}
		else {
			params.put("birthday", "");
		}
		params.put("address", sUInfo.strCity
								+ sUInfo.strArea
								+ sUInfo.strAddress);
		params.put("telephone", sUInfo.strMobile);
		params.put("pid", productCode);
		params.put("from", "App");
		params.put("memberlv", String.valueOf(sUInfo.iLevel)); 
		params.put("brandphone", sUInfo.strBrandId); 
		params.put("memberid", sUInfo.strVIPId);
		params.put("membercard", sUInfo.strVIPCardSN);
		params.put("IdentityId", sUInfo.strUid);
		// An empty card serial number sends update=fail; any other value sends update=true.
		if(sUInfo.strVIPCardSN.length() == 0) {
			params.put("update", "fail");
		}
		else {
			params.put("update", "true");
		}
		// The receiver fields are sent only when all three are non-empty; otherwise none of them
		// is sent.
		if(sUInfo.strReceiverName.length() > 0 &&
				sUInfo.strReceiverPhone.length() > 0 &&
				sUInfo.strReceiverAddress.length() > 0) {
			params.put("addressee", sUInfo.strReceiverName);
			params.put("addphone", sUInfo.strReceiverPhone);
			params.put("acceptadd", sUInfo.strReceiverAddress);
		}
		return params;
	}

	/**
	 * A null prefix becomes "t", so the result is "t_" followed by 17 timestamp digits. An empty
	 * prefix stays empty and gives "_" plus the digits.
	 */
	static public String getTransactionID(String strPrefix) {
		if(strPrefix == null) {
			strPrefix = "t";
		}
		StringBuilder sb = new StringBuilder();
		String nowDate = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(StoreAppUtils.getSIPServerCorrectedNow().getTime());
		sb.append(strPrefix).append("_").append(nowDate);
		
		return sb.toString();
	}

	public static String getQueryUBNInfoURL(String strTaxId) {
		return String.format(QUERY_UBNINFO_URL, strTaxId);
	}
	
	public static String getQueryTimeSaleInfoURL(String strAId, String prod_phone) {
		return String.format(QUERY_TIMESALEINFO_URL, strAId, prod_phone);
	}
	
	public static String getApplelineNetRadioLinkURL(String myAddress) {//用戶自身IP
		return String.format(GETAPPLELINENETRADIOLINKURL, myAddress);
	}

	public static String getFacebookProfilePhotoURL(String strFacebookID) {
		return String.format(FACEBOOK_PROFILE_IMAGE_URL, strFacebookID);
	}
	
	public static String getAppInfoURL() {
		return String.format(APPINFO_URL, productCode);
	}
	
	/**
	 * true sends action=del and false sends action=add.
	 */
	public static String getItemTrackingURL(String strProdStoreId, String strShopId, boolean isToDelete) {
		return String.format(ITEMTRACKING_URL, strProdStoreId, strShopId, isToDelete ? "del":"add");
	}
	
	public static String getQueryItemTrackingURL(String strSipId) {
		return String.format(QUERYITEMTRACKING_URL, strSipId);
	}
	
	public static String getUploadItemRatingURL() {
		return UPLOADRATING_URL;
	}

	public static String getItemRatingsURL(String strItemId) {
		return String.format(GETITEMRATINGS_URL, strItemId);
	}

	public static String getUploadPrintClubURL() {
		return UPLOADPRINTCLUB_URL;
	}

	public static String getQueryCOOPShopURL(String strBrandPhone) {
		return String.format(QUERYCOOPSHOP_URL, strBrandPhone);
	}

	/**
	 * The parameter shadows the static productCode, so the caller's value is used, not the
	 * configured one.
	 */
	public static String getQueryAppAnnouncementURL(String productCode) {
		return String.format(QUERYAPPANNOUNCEMENT_URL, productCode);
	}

	public static String getSendCustomerMsgURL() {
		return SENDCUSTOMERMSG_URL;
	}

	public static String getSendTopcoLotteryURL(String actID, String sipId, String strBrandPhone) {
		return String .format(SENDTOPCOLOTTERY_URL, actID, sipId, strBrandPhone);
	}

	public static String getSendQuestionnaireURL() {
		return SENDQUESTIONNAIRE_URL;
	}

	public static String getSendBindingInfoURL(String strSipId, String strMemberId, String strBrandPhone) {
		return String.format(SENDBINDINGINFO_URL, strSipId, strMemberId, strBrandPhone);
	}
	
	public static String getEditVIPInfoURL() {
		return EDITVIPINFO_URL;
	}
	
	public	static String getSendLoginStatusURL(String strSipID, EnumYesNo eYorN) {
		return String.format(SENDLOGINSTATUS_URL, strSipID, productCode, EnumYesNo.getYN(eYorN));
	}

	public static String getHtmlDescURL(String type, String id) {
		return String.format(GETHTMLDESC_URL, type ,id);
	}
	
	public static String getBookingStatusURL(String strBrandPhone, String strDate) {
		return String.format(GETBOOKINGSTATUSURL, strBrandPhone, strDate );
	}
	
	/**
	 * Each flag becomes "Y" or "N" under its server key. For example, (id, true, false, true,
	 * false) sends activity=Y, costdown=N, order=Y and ibeacon=N, along with pid and sipid.
	 */
	public static String getSendConfigSwitchURL(String strSipID, boolean cCoupon, boolean cCostDown, boolean cOrder, boolean cbeacon) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", productCode);
		params.put("sipid", strSipID);
		params.put("activity", cCoupon ? "Y" : "N"); 
		params.put("costdown", cCostDown ? "Y" : "N"); 
		params.put("order", cOrder ? "Y" : "N"); 
		params.put("ibeacon", cbeacon ? "Y" : "N"); 
		
		return SENDCONFIGSWITCH_URL + "?" + StoreAppUtils.MapToUrlParameter(params);
	}
	
	public static String getSipSerialURL() {//get SipId from platform
		return GETSIPSERIALURL;
	}
	
	/**
	 * Returns 3 until InitialConfig runs; after that it returns the screen width divided by 200.
	 */
	public static int getSeatStatusColumnCount() {
		return iSeatStatusColumnCount;
	}

	public static int getSeatStatusBtnMargin() {
		return iSeatStatusBtnMargin;
	}

	public static int getSeatStatusBtnPadding() {
		return iSeatStatusBtnPadding;
	}

	/*
	 * Backend API endpoints
	 */
	public static String getOinCertURL() {
		return OIN_CERT_URL;
	}
	
	public static String getOinDemoAccountURL() {
		return OIN_GETDEMOACCOUNT_URL;
	}
	
	public static String getOinGetUserInfoURL() {
		return OIN_GETUSERINFO_URL;
	}
	
	public static String getOinGetStoreInfoURL() {
		return OIN_GETSTOREINFO_URL;
	}
	
	public static String getOinOrderSyncURL() {
		return OIN_ORDERSYNC_URL;
	}
	
	public static String getOinHolidayURL() {
		return OIN_HOLIDAY_URL;
	}
	
	public static String getOinResetPWURL() {
		return OIN_RESETPW_URL;
	}
	
	public static String getOinSendFCMTokenURL() {
		return OIN_SENDFCMTOKEN_URL;
	}
	
	public static String getOinUpsertBookingHoursURL() {
		return OIN_UPSERTBOOKINGHOURS_URL;
	}

	public static String getOinUpdateTableInfoURL() {
		return OIN_UPDATETABLEINFO_URL;
	}
	
	public static String getOinApiK4eURL() {
		return OIN_APIK4E_URL;
	}

	public static String getOinApiB11URL() {
		return OIN_APIB11_URL;
	}

	public static String getOinApiA6URL() {
		return OIN_APIA6_URL;
	}

	/**
	 * The share value is put into the query without encoding.
	 */
	public static String getYumiiOrdershareUrl(String strOrderShare) {
		return String.format(YUMII_ORDERSHARE_URL, strOrderShare);
	}
	
	
	public static String getYumiiOrdershareWithOrderIdUrl(String strOrderId) {
		return String.format(YUMII_ORDERSHAREWITHORDERID_URL, strOrderId);
	}

	/**
	 * Returns "" before InitialConfig, because the field starts out empty.
	 */
	public static String getYumiiUrl() {
		return YUMII_URL;
	}
	
	public static String getYumiiAssetsImagesUrl() {
		return YUMII_ASSETS_IMAGES_URL;
	}

	public static String getOinApiB15Url() {
		return OIN_APIB15_URL;
	}

	public static String getOinApiK11Url() {
		return OIN_APIK11_URL;
	}

}
