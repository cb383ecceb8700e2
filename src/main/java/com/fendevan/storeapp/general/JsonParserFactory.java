/*
 * Converts server JSON into the app's model objects: orders, order logs, store settings, users,
 * holidays, payments and test commands. The two parseJsonResponse entry points wrap a string or
 * stream in an Android JsonReader and pass it to parseResponse, which hands each top-level key to
 * a dedicated parser; all of them write into one shared OinJsonResponse. Every object parser uses
 * the same loop: read a name, map it to an OinJsonTags enum, read or skip the value, and on any
 * exception skip the pending value so the reader stays aligned with the token stream. A few public
 * helpers work alone on their own string or reader: radio URL extraction, table split settings,
 * pay rules, table groups, operator info and single-key lookups.
 */
package com.fendevan.storeapp.general;

import android.content.Context;
import android.content.res.Resources;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumAccountType;
import com.fendevan.storeapp.general.datastructure.EnumBookingPurpose;
import com.fendevan.storeapp.general.datastructure.EnumBookingStatusFilter;
import com.fendevan.storeapp.general.datastructure.EnumCICmd;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumLogActionId;
import com.fendevan.storeapp.general.datastructure.EnumLogCategory;
import com.fendevan.storeapp.general.datastructure.EnumManualContactStatus;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumPaymentType;
import com.fendevan.storeapp.general.datastructure.EnumSeatLevel;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.EnumSystemFeature;
import com.fendevan.storeapp.general.datastructure.EnumTransactionType;
import com.fendevan.storeapp.general.datastructure.EnumWorkDayFilterType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.GroupInviteInfo;
import com.fendevan.storeapp.general.datastructure.IWorkdayJudgement;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.IntHolder;
import com.fendevan.storeapp.general.datastructure.OinJsonResponse;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.PayRule;
import com.fendevan.storeapp.general.datastructure.Payment;
import com.fendevan.storeapp.general.datastructure.PaymentState;
import com.fendevan.storeapp.general.datastructure.StoreAppAddress;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppSeatInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppTransaction;
import com.fendevan.storeapp.general.datastructure.StoreInfoUpdate;
import com.fendevan.storeapp.general.datastructure.StoreOpenHours;
import com.fendevan.storeapp.general.datastructure.StringHolder;
import com.fendevan.storeapp.general.datastructure.WDAppDayFilter;
import com.fendevan.storeapp.general.datastructure.WDAppWeeklyFilter;
import com.fendevan.storeapp.general.datastructure.WDDayFilter;
import com.fendevan.storeapp.general.datastructure.WDWeeklyFilter;
import com.fendevan.storeapp.general.modal.StoreAppSeatManagement;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds no instance state; every method is static, so parsers share data only through the objects
 * passed to them, and each parser must leave the reader just past the value it was given.
 */
public class JsonParserFactory {
    /**
     * Log tag used only for debug output, which is written only when BuildConfigWrapper.inDebug()
     * is true.
     */
    private static final String TAG = "JsonParserFactory";

    /**
     * parse json from hinet radio
     * to get play radio url
     */
    public static String parseHinetRadioResponse(String strJsonUrl) {
        // Empty string is the result whenever the key is absent or parsing fails, so a caller
        // cannot tell a missing key from a broken payload.
        String strResultUrl = "";
        try {
            JSONObject obj = null;
            // When the last "}" comes before the first "{", no object can be cut out and the
            // method leaves through the catch. Example: "}x{" gives 2 > 0 and the result stays "".
            if (strJsonUrl.indexOf("{") > strJsonUrl.lastIndexOf("}"))
                throw new Exception();
            // Keeps the text from the first "{" to the last "}" inclusive, so any wrapper around
            // the object is dropped. Example: cb({"playRadio":"u"}); becomes {"playRadio":"u"} and
            // the method returns "u". Text without braces gives substring(-1, 0), which throws and
            // also ends in "".
            String content = strJsonUrl.substring(strJsonUrl.indexOf("{"), strJsonUrl.lastIndexOf("}") + 1);
            obj = new JSONObject(content);
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "parseHinetRadioResponse response is\t"+ content);
            // The URL is returned only when the playRadio key exists; getString would throw for a
            // missing key.
            if (obj.has("playRadio")) {
                strResultUrl = obj.getString("playRadio");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strResultUrl;
    }

    /**
     * Reports whether the input can be parsed as a JSONObject: true on success, false on any
     * exception, including input whose last "}" comes before its first "{".
     */
    public static boolean testJson(String strInputContent) {
        try {
            JSONObject obj = null;
            if (strInputContent.indexOf("{") > strInputContent.lastIndexOf("}"))
                throw new Exception();
            String content = strInputContent.substring(strInputContent.indexOf("{"), strInputContent.lastIndexOf("}") + 1);
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "testJson response :\t"+ content);
            obj = new JSONObject(strInputContent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Stream entry point: decodes the bytes as UTF-8 and parses them directly, with no brace
     * trimming. Any exception is printed and swallowed, so the caller always gets a response
     * object holding whatever fields were filled before the failure.
     */
    public static OinJsonResponse parseJsonResponse(Context context, InputStream in) {
        OinJsonResponse oinJsonResonse = new OinJsonResponse();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            // parseResponse switches the reader to lenient mode and expects the document to begin
            // with an object.
            parseResponse(context, reader, oinJsonResonse);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oinJsonResonse;
    }


    /**
     * Reads a JSON array of objects, each naming a store and the tables that may be split, and
     * sets canSplit to YES on the matching TABLE-level seats of pStoreAppSeatManagement. Only
     * objects whose storeId equals the manager's store id, ignoring case, take effect. Seats are
     * only ever switched on here, never reset, and every exception is swallowed silently, so a
     * malformed document keeps the marks already made.
     */
    public static void parseTableSplitSettingStr(String strInputContent, StoreAppSeatManagement pStoreAppSeatManagement) {
        try {
            JsonReader reader = new JsonReader(new StringReader(strInputContent));
            // Seats are looked up by name in this map, so names in canSplitTableArray must match
            // the keys of the TABLE-level items; unknown names are ignored.
            IndexLinkedHashMap<String, StoreAppSeatInfo> ilhmSeat = pStoreAppSeatManagement.getItemsByLevel(EnumSeatLevel.TABLE);

            // A top-level value that is not an array is ignored entirely.
            boolean bArray = reader.peek() == JsonToken.BEGIN_ARRAY;
            if (bArray) {
                reader.beginArray();
                while (reader.peek() != JsonToken.END_ARRAY) {
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject();
                        // match is reset for each object and becomes true only when storeId has
                        // already been read, so storeId must come before canSplitTableArray inside
                        // the object. Example: {"canSplitTableArray":["T1"],"storeId":"S"} marks
                        // nothing, because the array is skipped while match is still false.
                        boolean match = false;
                        while (true) {
                            if (reader.peek() == JsonToken.END_OBJECT)
                                break;
                            String strName = reader.nextName();
                            if (strName.equalsIgnoreCase("storeId")) {
                                if (pStoreAppSeatManagement.strStoreId.equalsIgnoreCase(reader.nextString()))
                                    match = true;
                                continue;
                            }
                            // When the store does not match, or the value is not an array, the
                            // whole value is skipped so the reader stays aligned.
                            if (strName.equalsIgnoreCase("canSplitTableArray")) {
                                if (match && reader.peek() == JsonToken.BEGIN_ARRAY) {
                                    reader.beginArray();
                                    while (reader.peek() != JsonToken.END_ARRAY) {
                                        StoreAppSeatInfo item = ilhmSeat.get(reader.nextString());
                                        if (item != null) {
                                            item.canSplit = EnumYesNo.YES;
                                        }
                                    }
                                    reader.endArray();
                                } else {
                                    reader.skipValue();
                                }
                                continue;
                            }
                            // Any other key is skipped, so extra fields in these objects do not
                            // break parsing.
                            reader.skipValue();
                        }
                        reader.endObject();
                    } else {
                        // Array elements that are not objects are skipped.
                        reader.skipValue();
                    }
                }
                reader.endArray();
            }

        } catch (Exception e) {

        }
    }

    /**
     * String entry point: cuts the text to the span between the first "{" and the last "}" before
     * parsing, and lets parse errors escape as IOException. Unlike the stream overload, a failure
     * here gives the caller no partial response.
     */
    public static OinJsonResponse parseJsonResponse(Context context, String strInputContent) throws IOException {
        OinJsonResponse oinJsonResponse = new OinJsonResponse();

        // Empty input or a "}" before the first "{" is rejected up front. Text with no braces at
        // all passes this test, since -1 is not greater than -1, and then throws
        // StringIndexOutOfBoundsException in substring.
        if (strInputContent.indexOf("{") > strInputContent.lastIndexOf("}") || strInputContent.length() == 0)
            throw new IOException();
        else if (BuildConfigWrapper.inDebug()) Log.d(TAG, "parseJsonResponse :\t" + strInputContent);
        // Example: "x{\"result\":\"success\"}y" becomes {"result":"success"}, which sets bResult
        // to true.
        String content = strInputContent.substring(strInputContent.indexOf("{"), strInputContent.lastIndexOf("}") + 1);
        JsonReader reader = new JsonReader(new StringReader(content));
        parseResponse(context, reader, oinJsonResponse);
        return oinJsonResponse;
    }

    /**
     * Top-level dispatcher. Each key of the root object is mapped to OinJsonTags.General and its
     * branch consumes the value and writes into oinJsonResonse. A key not in the enum makes
     * Enum.valueOf throw after the name is consumed; the catch then discards its value. The reader
     * must be positioned at the root object's opening brace.
     */
    private static void parseResponse(Context context, JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        // Lenient mode makes JsonReader accept non-strict syntax, such as unquoted names,
        // single-quoted strings or unquoted values, instead of failing.
        reader.setLenient(true);
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                // Enum.valueOf is case-sensitive, so a key must match its constant exactly; a key
                // spelled "Result" does not match result and its value is skipped in the catch.
                OinJsonTags.General enumJsonResponse = Enum.valueOf(OinJsonTags.General.class, reader.nextName());
                // Null values are skipped for every key, so a null never overwrites a field of the
                // response.
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case result:
                            // Only the word success, ignoring case and surrounding spaces, sets
                            // bResult; any other string leaves it unchanged, and an earlier true
                            // is never reset.
                            if (reader.nextString().trim().equalsIgnoreCase("success")) {
                                oinJsonResonse.bResult = true;
                            }
                            break;
                        // The response value comes in three shapes: a number is taken as the total
                        // order count, a string is checked for success like result, and anything
                        // else is parsed as an object by parseApiResponse.
                        case response:
                            if (reader.peek() == JsonToken.NUMBER) {
                                oinJsonResonse.iTotalOrder = reader.nextInt();
                            } else if (reader.peek() == JsonToken.STRING) {
                                if (reader.nextString().trim().trim().equalsIgnoreCase("success"))
                                    oinJsonResonse.bResult = true;
                            } else
                                parseApiResponse(context, reader, oinJsonResonse);
                            break;
                        // A value of 1 sets forceLogout; other numbers leave it unchanged.
                        case staffapp_logout:
                            if (reader.nextInt() == 1)
                                oinJsonResonse.forceLogout = true;
                            break;
                        case ci_test:
                            parseCITest(reader, oinJsonResonse);
                            break;
                        case order:
                            parseOrder(context, reader, oinJsonResonse);
                            break;
                        case order_list:
                            parseOrderSync(context, reader, oinJsonResonse);
                            break;
                        case storeinfo_update:
                            parseStoreInfoUpdate(context, reader, oinJsonResonse);
                            break;
                        // Tags of General that have no branch here are skipped.
                        default:
                            reader.skipValue();
                            break;
                    }
                } else
                    reader.skipValue();

            } catch (Exception e) {
                // Recovery after a failure: closes an object or array the reader is standing at
                // the end of, or skips a value that was left unread, so the next pass can start on
                // a name. When the failure left the reader already on a name, nothing is skipped.
                if (reader.peek() == JsonToken.END_OBJECT)
                    reader.endObject();
                else if (reader.peek() == JsonToken.END_ARRAY)
                    reader.endArray();
                else if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }

            }
        }
        // Consumes the root object's closing brace; nothing after it in the input is read.
        reader.endObject();

    }

    /**
     * Parses order_list, given as one object or an array of objects, each carrying counts, one
     * order and its state log. Orders with an id go to alOrder, tagged as loaded through app
     * login; their logs go to alLog. The loop stops at the first element that is not an object.
     */
    private static void parseOrderSync(Context context, JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        if (isArray)
            reader.beginArray();

        // Each object is handled on its own, so tempOrder never links a log to an order from a
        // different object.
        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            // tempOrder passes the order read earlier in the same object to parseLogObj, so order
            // must come before order_state_log; if the log comes first it is parsed with a null
            // order.
            StoreAppOrder tempOrder = null;
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    // Tags of OrderList without a case below leave their value unread; the next
                    // nextName call then throws and the catch skips that value, so the loop still
                    // advances.
                    OinJsonTags.OrderList enumJsonResponse = Enum.valueOf(OinJsonTags.OrderList.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            case total_order:
                                oinJsonResonse.iTotalOrder = reader.nextInt();
                                break;
                            case order:
                                tempOrder = JsonParserFactory.parseOrderObj(context, reader);
                                // Replaces the FROMOTHERDEVICE default set by parseOrderObj,
                                // marking orders that arrived through this list.
                                tempOrder.eSyncType = StoreAppOrder.EnumOrderSyncType.APPLOGIN;
                                // Orders without an id are parsed but not kept; tempOrder still
                                // refers to them, so a state log that follows in the same object
                                // is linked to that order.
                                if (tempOrder.orderId.length() > 0)
                                    oinJsonResonse.alOrder.add(tempOrder);
                                break;
                            // order_count goes to iLatestOrderIndex, while total_order fills
                            // iTotalOrder.
                            case order_count:
                                oinJsonResonse.iLatestOrderIndex = reader.nextInt();
                                break;
                            case order_state_log:
                                JsonParserFactory.parseLogObj(context, reader, oinJsonResonse.alLog, tempOrder);
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    // Only a value that is still pending is skipped; if the failure came after the
                    // value was read, the reader is already on the next name.
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        }

        if (isArray)
            reader.endArray();
    }

    /**
     * Parses orders given as one object or an array of objects and appends each one with a
     * non-empty id to alOrder. Serves both the top-level order key and the order key inside
     * order_xml.
     */
    private static void parseOrder(Context context, JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        if (isArray)
            reader.beginArray();

        // parseOrderObj consumes the whole object, including its closing brace, so the loop can
        // test for the next object.
        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            StoreAppOrder tempOrder = JsonParserFactory.parseOrderObj(context, reader);
            if (tempOrder.orderId.length() > 0)
                oinJsonResonse.alOrder.add(tempOrder);
        }

        if (isArray)
            reader.endArray();
    }

    /**
     * Reads one order object into a new StoreAppOrder, filling its receiver from the owner_* keys,
     * booking data, transactions, guest list and origin user, then post-processes it: defaults for
     * ids and timestamps, store fields pushed down to mOrderFrom and mReceiver, and a group invite
     * built when guests exist. The post-processing makes key order irrelevant for those fields,
     * but booking_info copies store fields at the moment it is reached. The reader must be at the
     * object's opening brace.
     */
    private static StoreAppOrder parseOrderObj(Context context, JsonReader reader) throws IOException {
        reader.beginObject();
        StoreAppOrder order = new StoreAppOrder();
        // Guests from glist are collected here first and attached only after parsing, once the
        // order id and store fields are known.
        ArrayList<StoreAppGeneralUserInfo> temp_guest_list = new ArrayList<>();
        // The receiver starts with the order's initial store fields; the post-processing fills
        // them again from the parsed order wherever they are still empty.
        order.mReceiver = new StoreAppGeneralUserInfo(EnumContactType.RECEIVER);
        order.mReceiver.strStoreId = order.strStoreId;
        order.mReceiver.strBrandName = order.strBrandName;
        order.mReceiver.strStoreName = order.strStoreName;
        // Default sync type for orders read here; parseOrderSync overrides it for orders that come
        // from an order list.
        order.eSyncType = StoreAppOrder.EnumOrderSyncType.FROMOTHERDEVICE;
        // Set when owner_social_id is non-empty; used after parsing to relabel a Web order as RwG.
        boolean isSocialLoginUser = false;
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Order enumJsonResponse = Enum.valueOf(OinJsonTags.Order.class, reader.nextName());
                // Null values are skipped here for every key, so each case below only receives a
                // concrete value.
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case order_id:
                            if (reader.peek() != JsonToken.NULL)
                                order.orderId = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case timestamp:
                            if (reader.peek() != JsonToken.NULL)
                                order.cTimeStamp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case order_hash_key:
                            if (reader.peek() != JsonToken.NULL)
                                order.strOrderHashKey = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        // The owner's server id is also copied to iUserMainId in the
                        // post-processing.
                        case owner_user_id:
                            if (reader.peek() != JsonToken.NULL)
                                order.mReceiver.iServerDbId = reader.nextInt();
                            else
                                reader.skipValue();
                            break;
                        case owner_nick_name:
                            if (reader.peek() != JsonToken.NULL)
                                order.mReceiver.strName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case owner_phone_number:
                            if (reader.peek() != JsonToken.NULL) {
                                order.mReceiver.setContactMethod(EnumContactMethod.ORDER_PHONE, reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                            break;
                        // Only whether a non-empty social id exists matters; the id itself is not
                        // stored on the order.
                        case owner_social_id:
                            if (reader.peek() != JsonToken.NULL) {
                                String strSocialId = reader.nextString();
                                if (strSocialId != null && strSocialId.length() > 0)
                                    isSocialLoginUser = true;
                            } else {
                                reader.skipValue();
                            }
                            break;
                        // Codes 0 to 4 each select one EnumAccountType constant for the receiver's
                        // login type; any other code leaves eAccountLoginType unchanged.
                        case owner_social_type:
                            int type = reader.nextInt();
                            switch (type) {
                                case 0:
                                    order.mReceiver.eAccountLoginType = EnumAccountType.FACEBOOK;
                                    break;
                                case 1:
                                    order.mReceiver.eAccountLoginType = EnumAccountType.GMAIL;
                                    break;
                                case 2:
                                    order.mReceiver.eAccountLoginType = EnumAccountType.MOBILE;
                                    break;
                                case 3:
                                    order.mReceiver.eAccountLoginType = EnumAccountType.LINE;
                                    break;
                                case 4:
                                    order.mReceiver.eAccountLoginType = EnumAccountType.APPLE;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case owner_title:
                            if (reader.peek() != JsonToken.NULL)
                                order.mReceiver.strTitle = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case owner_gender:
                            if (reader.peek() != JsonToken.NULL)
                                order.mReceiver.eGender = EnumGender.parse(reader.nextInt());
                            else
                                reader.skipValue();
                            break;
                        case owner_phone_verified:
                            if (reader.peek() != JsonToken.NULL)
                                order.mReceiver.setMobileVerified(EnumYesNo.parse(reader.nextInt()));
                            else
                                reader.skipValue();
                            break;
                        // Comma-separated list of verified numbers. Each non-empty number is
                        // matched, ignoring case, against the receiver's MOBILE methods; a match
                        // is marked verified, otherwise a new verified MOBILE method is appended.
                        // Example: "111,,222" with no mobiles yet adds two verified entries and
                        // ignores the empty piece.
                        case owner_phone_verified_arr:
                            String[] numbers = reader.nextString().split(",");
                            for (int i = 0; i < numbers.length; i++) {
                                if (numbers[i].length() > 0) {
                                    ContactMethod foundMethod = null;
                                    for (int j = 0; j < order.mReceiver.alContactMethod.size(); j++) {
                                        ContactMethod method = order.mReceiver.alContactMethod.get(j);
                                        if (method.eType == EnumContactMethod.MOBILE && method.param1.equalsIgnoreCase(numbers[i])) {
                                            foundMethod = method;
                                            break;
                                        }
                                    }
                                    if (foundMethod == null) {
                                        foundMethod =
                                                new ContactMethod(EnumContactMethod.MOBILE, numbers[i]);
                                        order.mReceiver.alContactMethod.add(foundMethod);
                                    }
                                    foundMethod.eVerified = EnumYesNo.YES;
                                }
                            }
                            break;
                        case owner_email:
                            String email = reader.nextString();
                            if (Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
                                order.mReceiver.setContactMethod(EnumContactMethod.EMAIL, email);
                            }
                            break;
                        // The three notice flags accept only numbers; a string or any other token
                        // is skipped and the flag keeps its default.
                        case sms_notice:
                            if (reader.peek() == JsonToken.NUMBER)
                                order.eSmsNoti = EnumYesNo.parse(reader.nextInt());
                            else
                                reader.skipValue();
                            break;
                        case email_notice:
                            if (reader.peek() == JsonToken.NUMBER) {
                                order.eEmailNoti = EnumYesNo.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        case messenger_notice:
                            if (reader.peek() == JsonToken.NUMBER)
                                order.eFBMsgNoti = EnumYesNo.parse(reader.nextInt());
                            else
                                reader.skipValue();
                            break;
                        case brand_name:
                            if (reader.peek() != JsonToken.NULL)
                                order.strBrandName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case store_name:
                            if (reader.peek() != JsonToken.NULL)
                                order.strStoreName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case store_id:
                            if (reader.peek() != JsonToken.NULL)
                                order.strStoreId = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case business_hash_key:
                            if (reader.peek() != JsonToken.NULL)
                                order.strBusinessHash = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case create_time:
                            if (reader.peek() != JsonToken.NULL) {
                                Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                order.cOrderCreateDateTime = cTemp;
                            } else
                                reader.skipValue();
                            break;
                        case order_state:
                            if (reader.peek() != JsonToken.NULL)
                                order.orderState = OrderState.parse(reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case order_remarks:
                            if (reader.peek() != JsonToken.NULL)
                                order.orderRemarks = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        // Booking data is parsed in place; the issuer created there copies the
                        // order's store fields as they stand now, so store_id, brand_name or
                        // store_name appearing later in the object never reach mIssuer.
                        case booking_info:
                            JsonParserFactory.parseOrderBookingInfo(reader, order);
                            break;
                        case transaction:
                            // Replaces the whole transaction list; each transaction's order id is
                            // filled in during the post-processing.
                            order.alTransaction = parseTransaction(reader);
                            break;
                        // The fm object becomes mOrderFrom; its parent order id and any missing
                        // store fields are completed in the post-processing.
                        case fm:
                            order.mOrderFrom = JsonParserFactory.parseFm(reader);
                            break;
                        // mlist is skipped for orders, although store info parses the same tag
                        // into the store's device list.
                        case mlist:
                            reader.skipValue();
                            break;
                        case store_remarks:
                            if (reader.peek() != JsonToken.NULL) {
                                order.strStoreRemarks = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case channel:
                            if (reader.peek() != JsonToken.NULL) {
                                order.strProductCode = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case contract_type_name:
                            if (reader.peek() != JsonToken.NULL) {
                                order.strContractType = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case order_from:
                            if (reader.peek() != JsonToken.NULL) {
                                order.eOrderFrom = EnumOrderFrom.parse(reader.nextString());
                            } else
                                reader.skipValue();
                            break;
                        case order_canceled_by:
                            if (reader.peek() == JsonToken.NUMBER) {
                                order.iOrderCanceledByOPId = reader.nextInt();
                            } else
                                reader.skipValue();
                            break;
                        case not_me:
                            if (reader.peek() == JsonToken.NUMBER) {
                                order.iNotMe = reader.nextInt();
                            } else
                                reader.skipValue();
                            break;
                        case disable_auto_orderstatechange:
                            if (reader.peek() == JsonToken.NUMBER) {
                                order.eDisableAutoOrderStateChange = EnumYesNo.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        // Guests go to the temporary list; a non-empty list later turns this into
                        // a group order.
                        case glist:
                            JsonParserFactory.parseGList(reader, temp_guest_list);
                            break;
                        case deposit_state:
                            if (reader.peek() == JsonToken.NUMBER) {
                                order.depositState = PaymentState.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        case deposit_req_timestamp:
                            if (reader.peek() != JsonToken.NULL) {
                                Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                order.cDepositRequestDate = cTemp;
                            } else
                                reader.skipValue();
                            break;
                        // Only the deposit_request counter inside noti_counter is read.
                        case noti_counter:
                            parseNotiCounter(reader, order);
                            break;
                        case eats365:
                            parseEats365Info(reader, order);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                // Same recovery as in the other parsers: only a value still pending is skipped, so
                // one bad field costs only that field.
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }

        // post-process
        if (order.parentOrderID == null || order.parentOrderID.length() == 0)
            order.parentOrderID = order.orderId;
        // Orders without a timestamp get the server-corrected current time, so later code can rely
        // on cTimeStamp not being null.
        if (order.cTimeStamp == null) {
            order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();
        }
        // A Web order whose owner has a social id is relabelled RwG; the check runs after parsing
        // because owner_social_id and order_from may come in either order.
        if (isSocialLoginUser && order.eOrderFrom == EnumOrderFrom.Web) {
            order.eOrderFrom = EnumOrderFrom.RwG;
        }

        // mOrderFrom takes the order id as parent and inherits any store field it left empty;
        // empty strings, not nulls, mark missing values here.
        order.mOrderFrom.strParentOrderId = order.orderId;
        if (order.mOrderFrom.strStoreId.length() == 0)
            order.mOrderFrom.strStoreId = order.strStoreId;
        if (order.mOrderFrom.strBrandName.length() == 0)
            order.mOrderFrom.strBrandName = order.strBrandName;
        if (order.mOrderFrom.strStoreName.length() == 0)
            order.mOrderFrom.strStoreName = order.strStoreName;

        // The receiver is linked to the order and inherits the same empty store fields as
        // mOrderFrom.
        order.mReceiver.strParentOrderId = order.orderId;
        order.mReceiver.iUserMainId = order.mReceiver.iServerDbId;
        if (order.mReceiver.strStoreId.length() == 0)
            order.mReceiver.strStoreId = order.strStoreId;
        if (order.mReceiver.strBrandName.length() == 0)
            order.mReceiver.strBrandName = order.strBrandName;
        if (order.mReceiver.strStoreName.length() == 0)
            order.mReceiver.strStoreName = order.strStoreName;

        // When booking_info gave no reservation id, one is derived from the order id with
        // StoreAppUtils.ReservationIdEncode.
        if (order.strReservationId.length() == 0)
            order.strReservationId = StoreAppUtils.ReservationIdEncode(order.orderId);

        // Any guest makes the order a group-buy order and builds a GroupInviteInfo from the
        // order's fields; cDueDate, set from reservation_time, serves as both due time and
        // expiration, and store type and data type are set to fixed values on both invite and
        // order.
        if (temp_guest_list.size() > 0) {
            order.isAGroupBuyOrder = EnumYesNo.YES;
            order.mGroupInviteInfo = new GroupInviteInfo();
            order.mGroupInviteInfo.strStoreId = order.storePhoneNumber;
            order.mGroupInviteInfo.strStoreName = order.strStoreName;
            order.mGroupInviteInfo.strTitleMessage = "";
            order.mGroupInviteInfo.mReceiver = order.mReceiver;
            order.mGroupInviteInfo.cTimeStamp = order.cTimeStamp;
            order.mGroupInviteInfo.cDueTime = order.cDueDate;
            order.mGroupInviteInfo.cExpiration = order.cDueDate;
            order.mGroupInviteInfo.strParentOrderId = order.parentOrderID;
            // The group master is a clone of the receiver re-typed as GROUPMASTER, while
            // mGroupInviteInfo.mReceiver keeps the receiver object itself.
            order.mGroupInviteInfo.mGroupMasterInfo = order.mReceiver.clone();
            order.mGroupInviteInfo.mGroupMasterInfo.eType = EnumContactType.GROUPMASTER;
            order.mGroupInviteInfo.eStoreType = StoreAppCustomInfo.eV20STORETYPES.UNKNOWN;
            order.eStoreType = order.mGroupInviteInfo.eStoreType;
            order.mGroupInviteInfo.eStoreDataType = EnumStoreDataType.diy;
            order.eStoreDataType = order.mGroupInviteInfo.eStoreDataType;

            // Each guest is stamped with the order id and the order's store fields before joining
            // the member list.
            for (StoreAppGeneralUserInfo user : temp_guest_list) {
                user.strParentOrderId = order.orderId;
                user.strStoreId = order.strStoreId;
                user.strBrandName = order.strBrandName;
                user.strStoreName = order.strStoreName;
                order.mGroupInviteInfo.alMembers.add(user);
            }
        }
        // Transactions may be parsed before the order id is known, so their order id is set only
        // here.
        for (StoreAppTransaction tran : order.alTransaction) {
            tran.strOrderId = order.orderId;
        }
        // The closing brace is consumed only after post-processing; callers loop on peek() being
        // BEGIN_OBJECT and depend on the whole object being read.
        reader.endObject();
        return order;
    }

    /**
     * Parses the fm object as a user of type ORDERFROM through the shared user-info parser.
     */
    private static StoreAppGeneralUserInfo parseFm(JsonReader reader) throws IOException {
        StoreAppGeneralUserInfo info = new StoreAppGeneralUserInfo(EnumContactType.ORDERFROM);
        JsonParserFactory.parseUserInfoObj(reader, info);
        return info;
    }

    /**
     * Parses an order's seat list, one object per area with a tables array, into ilhmSeats keyed
     * "area|table". Each value is an IntHolder whose arInteger holds count, seat and split in
     * slots 0, 1 and 2. Commas and vertical bars inside names become their full-width forms so the
     * "|" separator stays unique. Example: area "A|B" with table {"name":"T","seat":4,"count":2}
     * gives key "A｜B|T" holding {2, 4, 0}.
     */
    private static void parseSeats(JsonReader reader, IndexLinkedHashMap<String, IntHolder> ilhmSeats) throws IOException {
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            // Tables of one area are gathered here because the area name may appear after the
            // tables key; full keys are built only once the area object is read.
            IndexLinkedHashMap<String, IntHolder> ilhmSubTable = new IndexLinkedHashMap<>();
            String strArea = "";
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.SeatInfo enumJsonResponse = Enum.valueOf(OinJsonTags.SeatInfo.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            // Commas are replaced as well as bars, keeping names free of both
                            // separators for code that joins or splits these keys.
                            case area:
                                strArea = reader.nextString();
                                strArea = strArea.replace(",", "，");
                                strArea = strArea.replace("|", "｜");
                                break;
                            case tables:
                                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                    reader.beginArray();
                                    // Only objects count as tables; the loop stops at the first
                                    // other token.
                                    while (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                        reader.beginObject();
                                        String strName = "";
                                        int seat = 0;
                                        int count = 0;
                                        int split = 0;
                                        while (reader.peek() != JsonToken.END_OBJECT) {
                                            try {
                                                OinJsonTags.SeatInfo oinSubJsonResponse = Enum.valueOf(OinJsonTags.SeatInfo.class, reader.nextName());
                                                if (reader.peek() != JsonToken.NULL) {
                                                    switch (oinSubJsonResponse) {
                                                        case name:
                                                            strName = reader.nextString();
                                                            strName = strName.replace(",", "，");
                                                            strName = strName.replace("|", "｜");
                                                            break;
                                                        case seat:
                                                            seat = reader.nextInt();
                                                            break;
                                                        case count:
                                                            count = reader.nextInt();
                                                            break;
                                                        case split:
                                                            split = reader.nextInt();
                                                            break;
                                                        default:
                                                            reader.skipValue();
                                                            break;
                                                    }
                                                } else
                                                    reader.skipValue();
                                            } catch (Exception e) {
                                                if (reader.peek() != JsonToken.NAME) {
                                                    reader.skipValue();
                                                }
                                            }
                                        }
                                        IntHolder temp = new IntHolder();
                                        temp.arInteger[0] = count;
                                        temp.arInteger[1] = seat;
                                        temp.arInteger[2] = split;
                                        // Tables without a name are dropped; a name repeated
                                        // within one area keeps the last entry.
                                        if (strName.length() > 0)
                                            ilhmSubTable.put(strName, temp);
                                        reader.endObject();
                                    }
                                    reader.endArray();
                                }
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            // Keys are built after the whole object is read, so area and tables may come in either
            // order. Without an area the key starts with "|", for example "|T".
            for (Map.Entry<String, IntHolder> entry : ilhmSubTable.entrySet()) {
                String strName = strArea;
                strName += "|";
                strName += entry.getKey();
                ilhmSeats.put(strName, entry.getValue());
            }
            reader.endObject();
        }

        if (isArray) {
            reader.endArray();
        }
    }

    /**
     * Rebuilds the store's seat list from seat_setting: clears all items, then adds one
     * StoreAppSeatInfo per named table with a positive count. Each item takes the store id,
     * default booking lot time and time zone that pStoreAppSeatManagement holds at this moment, so
     * booking_info keys setting those defaults must come before seat_setting to affect the seats.
     */
    private static void parseStoreBasicInfoSeats(JsonReader reader, StoreAppSeatManagement pStoreAppSeatManagement) throws IOException {
        boolean bArray = reader.peek() == JsonToken.BEGIN_ARRAY;

        // Clearing happens before anything is read, so even an empty or malformed seat_setting
        // leaves the store with no seats.
        pStoreAppSeatManagement.clearItems();

        if (bArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            // Unlike parseSeats, the area is used as soon as each table is built, so area must
            // come before tables in the object; otherwise the tables get the empty area.
            String strArea = "";
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.SeatInfo enumJsonResponse = Enum.valueOf(OinJsonTags.SeatInfo.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            case area:
                                // Area and table names are trimmed here, and commas or bars are
                                // kept as they are.
                                strArea = reader.nextString().trim();
                                break;
                            case tables:
                                boolean bArrayTable = reader.peek() == JsonToken.BEGIN_ARRAY;
                                if (bArrayTable) {
                                    reader.beginArray();
                                }
                                while (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    String strName = "";
                                    EnumYesNo eBox = EnumYesNo.NO;
                                    int count = 0;
                                    while (reader.peek() != JsonToken.END_OBJECT) {
                                        try {
                                            OinJsonTags.SeatInfo oinSubJsonResponse = Enum.valueOf(OinJsonTags.SeatInfo.class, reader.nextName());
                                            if (reader.peek() != JsonToken.NULL) {
                                                switch (oinSubJsonResponse) {
                                                    case name:
                                                        strName = reader.nextString().trim();
                                                        break;
                                                    case count:
                                                        count = reader.nextInt();
                                                        break;
                                                    case box:
                                                        eBox = EnumYesNo.parse(reader.nextInt());
                                                        break;
                                                    // max_count is read and discarded so the reader
                                                    // moves past it.
                                                    case max_count:
                                                        reader.nextInt();
                                                        break;
                                                    default:
                                                        reader.skipValue();
                                                        break;
                                                }
                                            } else {
                                                reader.skipValue();
                                            }
                                        } catch (Exception e) {
                                            if (reader.peek() != JsonToken.NAME) {
                                                reader.skipValue();
                                            }
                                        }
                                    }
                                    // A table needs a non-empty name and a count above 0; all
                                    // others are dropped without notice.
                                    if (strName.length() > 0 && count > 0) {
                                        StoreAppSeatInfo pStoreAppSeatInfo = new StoreAppSeatInfo(
                                                pStoreAppSeatManagement.strStoreId, strArea, strName, count
                                                , pStoreAppSeatManagement.getStoreDefaultBookingLotTime(), eBox
                                                , pStoreAppSeatManagement.getTimeZone());
                                        pStoreAppSeatManagement.addItem(pStoreAppSeatInfo);
                                    }
                                    reader.endObject();
                                }
                                if (bArrayTable) {
                                    reader.endArray();
                                }
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        }

        if (bArray) {
            reader.endArray();
        }
    }

    /**
     * Reads an order's booking_info into the order's fields and into a new mIssuer, the person
     * described by the guest_* keys. A value that is not an object is skipped. mIssuer is replaced
     * on every call, so only the last booking_info in an order takes effect.
     */
    private static void parseOrderBookingInfo(JsonReader reader, StoreAppOrder order) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            // Store fields and order id are copied from the order now; anything the order object
            // sets after booking_info is not reflected in the issuer.
            order.mIssuer = new StoreAppGeneralUserInfo(EnumContactType.ISSUER);
            order.mIssuer.strStoreId = order.strStoreId;
            order.mIssuer.strBrandName = order.strBrandName;
            order.mIssuer.strStoreName = order.strStoreName;
            order.mIssuer.strParentOrderId = order.orderId;
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.UserBookingInfo enumJsonRespons = Enum.valueOf(OinJsonTags.UserBookingInfo.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonRespons) {
                            // A reservation time also marks the order as OnlyBooking.
                            case reservation_time:
                                if (reader.peek() != JsonToken.NULL) {
                                    Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                    order.cDueDate = cTemp;
                                    order.eOrderBookingType = EnumOrderBookingType.OnlyBooking;
                                } else {
                                    reader.skipValue();
                                }
                                break;
                            // is_waiting is read as a long, unlike the other numeric flags here.
                            case is_waiting:
                                if (reader.peek() != JsonToken.NULL)
                                    order.isWait = reader.nextLong();
                                else
                                    reader.skipValue();
                                break;
                            case waiting_id:
                                if (reader.peek() != JsonToken.NULL)
                                    order.strWaitId = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case guest_name:
                                if (reader.peek() != JsonToken.NULL)
                                    order.mIssuer.strName = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case guest_title:
                                if (reader.peek() != JsonToken.NULL)
                                    order.mIssuer.strTitle = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case guest_gender:
                                if (reader.peek() != JsonToken.NULL)
                                    order.mIssuer.eGender = EnumGender.parse(reader.nextInt());
                                else
                                    reader.skipValue();
                                break;
                            case guest_phone_number:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.mIssuer.setContactMethod(EnumContactMethod.ORDER_PHONE, reader.nextString());

                                } else
                                    reader.skipValue();
                                break;
                            case party_count:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iTotalPeople = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            case child_count:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iChild = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            case baby_seat:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iBabySeat = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            case child_tableware:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iChildTableware = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            case is_request_box:
                                if (reader.peek() != JsonToken.NULL)
                                    order.eBox = EnumYesNo.parse(reader.nextInt());
                                else
                                    reader.skipValue();
                                break;
                            case purpose:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.ePurpose = EnumBookingPurpose.parse(reader.nextInt());
                                } else
                                    reader.skipValue();
                                break;
                            case purpose_desc:
                                if (reader.peek() != JsonToken.NULL)
                                    order.strPurpose = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case actural_count:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.iActuralPeople = reader.nextInt();
                                } else
                                    reader.skipValue();
                                break;
                            case booking_id:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.strOrderShortId = reader.nextString();
                                } else
                                    reader.skipValue();
                                break;
                            case seat_timestamp:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.sedtSeatDate.dtStartDateTime = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                } else
                                    reader.skipValue();
                                break;
                            case done_timestamp:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.sedtSeatDate.dtEndDateTime = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                } else
                                    reader.skipValue();
                                break;
                            case cancel_timestamp:
                                if (reader.peek() != JsonToken.NULL) {
                                    Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                    order.cCancelDate = cTemp;
                                } else
                                    reader.skipValue();
                                break;
                            case buffer_time:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iBufferTime = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            case booking_lot_time:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.iBookingLotTime = reader.nextInt();
                                } else
                                    reader.skipValue();
                                break;
                            case confirmed_lot_time:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.iConfirmedLotTime = reader.nextInt();
                                } else
                                    reader.skipValue();
                                break;
                            case reservation_id:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.strReservationId = reader.nextString();
                                } else
                                    reader.skipValue();
                                break;
                            case manual_contact_status:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.eManualContactStatus = EnumManualContactStatus.parse(reader.nextInt());
                                } else
                                    reader.skipValue();
                                break;
                            case manual_contact_timestamp:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.cLastManualContactDate = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                } else
                                    reader.skipValue();
                                break;
                            case store_point:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.iStorePoint = reader.nextInt();
                                } else
                                    reader.skipValue();
                                break;
                            // Seats are added to order.ilhmTables without clearing it first, so
                            // the map keeps any entries it held before.
                            case seats:
                                parseSeats(reader, order.ilhmTables);
                                break;
                            case confirmation_request_count:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iWarnSentCount = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            case confirmation_request_timestamp:
                                if (reader.peek() != JsonToken.NULL) {
                                    Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                    order.cLastWarnDate = cTemp;
                                } else
                                    reader.skipValue();
                                break;
                            // confirmation_result is a string passed to EnumYesNo.parse, while
                            // most flags here are numbers.
                            case confirmation_result:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.eWarnResponse = EnumYesNo.parse(reader.nextString());
                                } else
                                    reader.skipValue();
                                break;
                            case confirmation_result_timestamp:
                                if (reader.peek() != JsonToken.NULL) {
                                    Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                    order.cLastConfirmDate = cTemp;
                                } else
                                    reader.skipValue();
                                break;
                            case seat_lock:
                                if (reader.peek() != JsonToken.NULL)
                                    order.iSeatLock = reader.nextInt();
                                else
                                    reader.skipValue();
                                break;
                            // arrival_timestamp is consumed without being stored.
                            case arrival_timestamp:
                                reader.skipValue();
                                break;
                            case seating_status:
                                if (reader.peek() != JsonToken.NULL) {
                                    order.iSeatingStatus = reader.nextInt();
                                } else
                                    reader.skipValue();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }

                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } else {
            // Any value other than an object is skipped, leaving mIssuer and the booking fields at
            // their previous values.
            reader.skipValue();
        }
    }


    /**
     * Parses one order_state_log wrapper holding an order_id and an array of log entries. The id
     * must come before the array, because parseLogArray stamps each entry with the id read so far;
     * if the array comes first its entries get an empty id and are all dropped.
     */
    private static void parseLogObj(Context context, JsonReader reader, ArrayList<StoreAppLog> alLog, StoreAppOrder order) throws IOException {
        reader.beginObject();
        String strOrderId = "";
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.OrderStateLog enumJsonResponse = Enum.valueOf(OinJsonTags.OrderStateLog.class, reader.nextName());
                // No null check here: a null value makes nextString throw, and the catch then
                // skips the null.
                switch (enumJsonResponse) {
                    case order_id:
                        strOrderId = reader.nextString();
                        break;
                    // The entries are read under the same tag name as the wrapper that holds them.
                    case order_state_log:
                        parseLogArray(context, reader, strOrderId, alLog, order);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Turns each log object of an order into a StoreAppLog and appends the ones worth showing to
     * alLog. The action string picks an EnumLogActionId directly, or raises flags for transaction
     * and pay-rule actions whose id depends on names and types found anywhere in the object. After
     * the object is closed, old and new values become strParam1 and strParam2, some are localised,
     * and entries without an action, without an order id or without a real change are dropped;
     * strParam0 carries the order id and doubles as the keep flag.
     */
    private static void parseLogArray(Context context, JsonReader reader, String strParentOrderId, ArrayList<StoreAppLog> alLog, StoreAppOrder order) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        if (isArray) {
            reader.beginArray();
        }

        Resources res = context.getResources();
        // aso_info is created once for the whole array, so operators read from one entry stay in
        // it for every later entry of the same array.
        StoreAppGeneralUserInfo aso_info = new StoreAppGeneralUserInfo();
        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            // A new log per object; its category starts as ORDER and becomes ASO when operator
            // info is present.
            StoreAppLog tempLog = new StoreAppLog();
            tempLog.eCategory = EnumLogCategory.ORDER;
            // A non-empty strParam0 is required for the entry to be kept; later steps clear it to
            // drop an entry.
            tempLog.strParam0 = strParentOrderId;
            int oldValue = 0;
            int newValue = 0;
            String oldString = "";
            String newString = "";
            String newJsonString = "";
            String transactionName = "";
            int transactionType = 0;
            String payRuleName = "";
            // These flags record which transaction or pay-rule field changed; the action id they
            // lead to is decided after the object is read, once names and types are known
            // regardless of key order.
            boolean transaction = false;
            boolean payRule = false;
            boolean deadline = false;
            boolean payRuleValue = false;
            boolean source_remarks = false;
            boolean amount = false;
            boolean payment_info = false;
            boolean destination_confirm_amount = false;
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.OrderStateLog enumJsonResponse = Enum.valueOf(OinJsonTags.OrderStateLog.class, reader.nextName());
                    switch (enumJsonResponse) {
                        // Actions are compared ignoring case; several different actions map to the
                        // same id, such as owner_nick_name and booking_info.guest_name both giving
                        // CHANGE_RECEIVERNAME.
                        case action:
                            String action = reader.nextString();
                            if (action.equalsIgnoreCase("create")) {
                                tempLog.eActionId = EnumLogActionId.NEWORDER;
                            } else if (action.equalsIgnoreCase("owner_nick_name")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_RECEIVERNAME;
                            } else if (action.equalsIgnoreCase("owner_phone_number")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_RECEIVERPHONE;
                            } else if (action.equalsIgnoreCase("owner_email")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_RECEIVEREMAIL;
                            } else if (action.equalsIgnoreCase("order_state")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_ORDERSTATE;
                            } else if (action.equalsIgnoreCase("order_remarks")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_REMARKS;
                            } else if (action.equalsIgnoreCase("store_remarks")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_MANAGERREMARKS;
                            } else if (action.equalsIgnoreCase("booking_info.guest_name")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_RECEIVERNAME;
                            } else if (action.equalsIgnoreCase("booking_info.guest_phone_number")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_RECEIVERPHONE;
                            } else if (action.equalsIgnoreCase("booking_info.party_count")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_PEOPLECOUNT;
                            } else if (action.equalsIgnoreCase("booking_info.confirmation_request_count")) {
                                tempLog.eActionId = EnumLogActionId.WARNING_SENT;
                                if (order != null && order.eOrderFrom == EnumOrderFrom.Standby) {
                                    tempLog.eActionId = EnumLogActionId.STANDBY_CALL_SENT;
                                }
                            } else if (action.equalsIgnoreCase("booking_info.seats")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_SEAT;
                            } else if (action.equalsIgnoreCase("booking_info.reservation_time")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_DUETIME;
                            } else if (action.equalsIgnoreCase("booking_info.confirmation_result")) {
                                tempLog.eActionId = EnumLogActionId.RECEIVE_CONFIRM;
                            } else if (action.equalsIgnoreCase("booking_info.booking_lot_time")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_BOOKINGLOTTIME;
                            } else if (action.equalsIgnoreCase("booking_info.buffer_time")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_BUFFERTIME;
                            } else if (action.equalsIgnoreCase("booking_info.actural_count")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_ACTURALPEOPLE;
                            } else if (action.equalsIgnoreCase("booking_info.manual_contact_status")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_MANUAL_CONTACT_STATUS;
                            } else if (action.equalsIgnoreCase("booking_info.seat_lock")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_SEATLOCK;
                            } else if (action.equalsIgnoreCase("not_me")) {
                                tempLog.eActionId = EnumLogActionId.REPORT_NOTME;
                            } else if (action.equalsIgnoreCase("deposit_state")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_STATE;
                            } else if (action.equalsIgnoreCase("is_waiting")) {
                                tempLog.eActionId = EnumLogActionId.IS_WAITING;
                            } else if (action.equalsIgnoreCase("owner_user_id")) {
                                tempLog.eActionId = EnumLogActionId.BIND_DONE;
                            } else if (action.equalsIgnoreCase("noti_counter.deposit_request")) {
                                tempLog.eActionId = EnumLogActionId.SEND_DEPOSIT_REQUEST_NOTI;
                            } else if (action.equalsIgnoreCase("transaction")) {
                                transaction = true;
                            } else if (action.equalsIgnoreCase("transaction.amount")) {
                                amount = true;
                            } else if (action.equalsIgnoreCase("transaction.source.remarks")) {
                                source_remarks = true;
                            } else if (action.equalsIgnoreCase("transaction.destination.confirm_amount")) {
                                destination_confirm_amount = true;
                            } else if (action.equalsIgnoreCase("transaction.pay_rule")) {
                                payRule = true;
                            } else if (action.equalsIgnoreCase("transaction.pay_rule.value")) {
                                payRuleValue = true;
                            } else if (action.equalsIgnoreCase("transaction.pay_rule.deadline")) {
                                deadline = true;
                            } else if (action.equalsIgnoreCase("transaction.invoice.id")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_TRANSACTION_TAXID;
                            } else if (action.equalsIgnoreCase("transaction.invoice.vat")) {
                                tempLog.eActionId = EnumLogActionId.CHANGE_TRANSACTION_VATID;
                            }
                            else if (action.equalsIgnoreCase("transaction.payment_info.bankcode")
                                    || action.equalsIgnoreCase("transaction.payment_info.account")
                                    || action.equalsIgnoreCase("transaction.payment_info.account_name")) {
                                payment_info = true;
                            } else {
                                // Actions not listed clear strParam0, which drops the entry at the
                                // end.
                                tempLog.strParam0 = "";
                            }
                            break;
                        case old_value:
                            oldValue = reader.nextInt();
                            break;
                        case new_value:
                            newValue = reader.nextInt();
                            break;
                        case old_string:
                            oldString = reader.nextString();
                            break;
                        case new_string:
                            newString = reader.nextString();
                            break;
                        // The old JSON string is consumed but not kept; only the new one is
                        // inspected below.
                        case old_json_string:
                            reader.nextString();
                            break;
                        case new_json_string:
                            newJsonString = reader.nextString();
                            break;
                        case time:
                            tempLog.cDate = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            break;
                        case operator_main_id:
                            tempLog.iOperatorMainId = reader.nextInt();
                            break;
                        case operator_name:
                            tempLog.strParam3 = reader.nextString();
                            break;
                        case transaction_id:
                            tempLog.strTransactionId = reader.nextString();
                            break;
                        case transaction_name:
                            transactionName = reader.nextString();
                            break;
                        case transaction_type:
                            transactionType = reader.nextInt();
                            break;
                        case payrule_name:
                            payRuleName = reader.nextString();
                            break;
                        // Operators found in aso_info are collected into the holder shared across
                        // the array.
                        case aso_info:
                            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                JsonParserFactory.ParseAsoInfoObj(reader, aso_info);
                            } else {
                                reader.skipValue();
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } catch (Exception e) {
                    // On any failure the next value is skipped, without the NAME check used in the
                    // other parsers.
                    reader.skipValue();
                }
            }
            // Everything below runs after the object is closed, so the order of keys inside a log
            // entry does not matter.
            reader.endObject();

            // Whole-transaction change: the name and type come from transaction_name and
            // transaction_type when given, otherwise from the new_json_string object. Example:
            // new_json_string {"name":"deposit","transaction_type":1} gives
            // INITIAL_DEPOSITREQUEST, type 2 gives DEPOSIT_DONE, and refund maps the same way to
            // the refund ids.
            if (transaction) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(newJsonString);
                } catch (Exception ignored) {

                }
                if (obj != null) {
                    // optString returns "" and optInt returns 0 for missing keys, so absent fields
                    // leave the checks below false.
                    if (transactionName.length() == 0) {
                        transactionName = obj.optString("name");
                    }
                    if (transactionType == 0) {
                        transactionType = obj.optInt("transaction_type");
                    }
                    if (transactionName.equalsIgnoreCase("deposit") && transactionType == 1) {
                        tempLog.eActionId = EnumLogActionId.INITIAL_DEPOSITREQUEST;
                    }
                    if (transactionName.equalsIgnoreCase("deposit") && transactionType == 2) {
                        tempLog.eActionId = EnumLogActionId.DEPOSIT_DONE;
                    }
                    if (transactionName.equalsIgnoreCase("refund") && transactionType == 1) {
                        tempLog.eActionId = EnumLogActionId.INITIAL_REFUNDREQUEST;
                    }
                    if (transactionName.equalsIgnoreCase("refund") && transactionType == 2) {
                        tempLog.eActionId = EnumLogActionId.REFUND_DONE;
                    }
                }
            }
            // Amount changes are logged only for transaction type 2, split by name into deposit
            // and refund amount changes.
            if (amount && transactionType == 2) {
                if (transactionName.equalsIgnoreCase("deposit")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_AMOUNT;
                }
                if (transactionName.equalsIgnoreCase("refund")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_REFUND_AMOUNT;
                }
            }
            // Source remark changes are split by transaction name alone, for any type.
            if (source_remarks) {
                if (transactionName.equalsIgnoreCase("deposit")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REMARKS;
                }
                if (transactionName.equalsIgnoreCase("refund")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_REFUND_REMARKS;
                }
            }

            // For a whole pay-rule change the rule name comes from new_json_string, replacing any
            // payrule_name; only noshow_fee produces an action here.
            if (payRule) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(newJsonString);
                } catch (Exception ignored) {

                }
                if (obj != null) {
                    payRuleName = obj.optString("name");
                    if (payRuleName.equalsIgnoreCase("noshow_fee")) {
                        tempLog.eActionId = EnumLogActionId.CHANGE_NOSHOW_FEE_AMOUNT;
                    }
                }
            }
            // Deadline and value changes use payrule_name as read from the entry, or the name
            // taken from the JSON above when that flag was also set.
            if (deadline) {
                if (payRuleName.equalsIgnoreCase("deposit")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_REQUEST_DEADLINE;
                }
                if (payRuleName.equalsIgnoreCase("cancel_fee")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_CANCEL_FEE_DEADLINE;
                }
            }
            if (payRuleValue) {
                if (payRuleName.equalsIgnoreCase("cancel_fee")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_CANCEL_FEE_AMOUNT;
                }
                if (payRuleName.equalsIgnoreCase("noshow_fee")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_NOSHOW_FEE_AMOUNT;
                }
            }
            // Account changes count for deposit with type 2 and for refund with type 1.
            if (payment_info) {
                if (transactionType == 2 && transactionName.equalsIgnoreCase("deposit")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_ACCOUNT;
                }
                if (transactionType == 1 && transactionName.equalsIgnoreCase("refund")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_REFUND_ACCOUNT;
                }
            }
            // Confirmed amount changes are logged only for type 2, split into deposit and refund.
            if (destination_confirm_amount && transactionType == 2) {
                if (transactionName.equalsIgnoreCase("deposit")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_DEPOSIT_CONFIRM_AMOUNT;
                }
                if (transactionName.equalsIgnoreCase("refund")) {
                    tempLog.eActionId = EnumLogActionId.CHANGE_REFUND_CONFIRM_AMOUNT;
                }
            }

            // A numeric difference fills the parameters first and a string difference below
            // overrides it. Example: old_value 1, new_value 2, old_string "a", new_string "b" give
            // "a" and "b"; with equal strings they give "1" and "2".
            if (oldValue != newValue) {
                tempLog.strParam1 = String.valueOf(oldValue);
                tempLog.strParam2 = String.valueOf(newValue);
            }
            // The comparison ignores case, so a change that only alters letter case is not
            // recorded as a string change.
            if (!oldString.equalsIgnoreCase(newString)) {
                tempLog.strParam1 = oldString;
                tempLog.strParam2 = newString;
            }

            // Manual contact and deposit state values are turned into localised labels with
            // context; this must follow the step that fills the parameters.
            if (tempLog.eActionId == EnumLogActionId.CHANGE_MANUAL_CONTACT_STATUS) {
                tempLog.strParam1 = EnumManualContactStatus.parse(tempLog.strParam1).getLocalizedString(context);
                tempLog.strParam2 = EnumManualContactStatus.parse(tempLog.strParam2).getLocalizedString(context);
            }
            if (tempLog.eActionId == EnumLogActionId.CHANGE_DEPOSIT_STATE) {
                tempLog.strParam1 = PaymentState.parse(tempLog.strParam1).getLocalizedString(context);
                tempLog.strParam2 = PaymentState.parse(tempLog.strParam2).getLocalizedString(context);
            }
            // A change to Canceled is rewritten by who made it: an operator id above 0 means
            // staff, exactly 0 the system, and below 0 the user. The state is compared with the
            // enum name, ignoring case.
            if (tempLog.eActionId == EnumLogActionId.CHANGE_ORDERSTATE) {
                if (tempLog.strParam2.equalsIgnoreCase(OrderState.Canceled.name())) {
                    if (tempLog.iOperatorMainId > 0) {
                        tempLog.strParam2 = res.getString(R.string.canceledbystaff);
                    } else if (tempLog.iOperatorMainId == 0) {
                        tempLog.strParam2 = res.getString(R.string.canceledbysystem);
                    } else {
                        tempLog.strParam2 = res.getString(R.string.canceledbyuser);
                    }
                }
            }
            // Entries whose old and new text match, ignoring case, are dropped by clearing
            // strParam0, except NEWORDER entries, which have no before and after to compare.
            if (tempLog.eActionId != EnumLogActionId.NEWORDER && tempLog.strParam1.equalsIgnoreCase(tempLog.strParam2)) {
                tempLog.strParam0 = "";
            }
            // Binding entries show no parameters and are kept only when the owner id goes from
            // negative to positive. Example: old_value -1 and new_value 42 are kept; 0 to 42 is
            // dropped.
            if (tempLog.eActionId == EnumLogActionId.BIND_DONE) {
                tempLog.strParam1 = "";
                tempLog.strParam2 = "";
                if (oldValue < 0 && newValue > 0) {

                } else {
                    tempLog.strParam0 = "";
                }
            }

            // Any collected operator makes the entry an ASO log whose strParam3 shows the first
            // operator's uid and name, replacing operator_name.
            if (aso_info.ilhmOps.size() > 0) {
                tempLog.eCategory = EnumLogCategory.ASO;
                StoreAppGeneralUserInfo aso = aso_info.ilhmOps.getValueByIndex(0);
                tempLog.strParam3 = aso.strUid + " " + aso.strName;
            }

            // Final filter: an action id other than NONE and a non-empty order id.
            if (tempLog.eActionId != EnumLogActionId.NONE && tempLog.strParam0.length() > 0)
                alLog.add(tempLog);

            // The seat-lock labels are set after the entry was added; the list holds the same
            // object, so the change still shows there. A value of 1 becomes one fixed label and
            // any other number the other; text that is not a number stops the conversion at that
            // parameter.
            if (tempLog.eActionId == EnumLogActionId.CHANGE_SEATLOCK) { // update seat lock string
                try {
                    if (Integer.valueOf(tempLog.strParam2) == 1) {
                        tempLog.strParam2 = "\u7dca\u9396";
                    } else tempLog.strParam2 = "\u9b06\u9396";
                    if (Integer.valueOf(tempLog.strParam1) == 1) {
                        tempLog.strParam1 = "\u7dca\u9396";
                    } else tempLog.strParam1 = "\u9b06\u9396";

                } catch (Exception ex) {
                    // skip
                }
            }
        }
        if (isArray) {
            reader.endArray();
        }
    }

    /**
     * ASO variant of parseLogArray: the action string goes straight through EnumLogActionId.parse,
     * and old and new values become parameters with no localisation and no dropping of unchanged
     * entries. Each entry is kept when its action is not NONE and the order id is non-empty.
     */
    private static void parseAsoLogArray(Context context, JsonReader reader, String strParentOrderId, ArrayList<StoreAppLog> alLog, StoreAppOrder order) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        if (isArray) {
            reader.beginArray();
        }

        Resources res = context.getResources();

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            StoreAppLog tempLog = new StoreAppLog();
            // Entries start in the ASO category rather than ORDER.
            tempLog.eCategory = EnumLogCategory.ASO;
            tempLog.strParam0 = strParentOrderId;
            int oldValue = 0;
            int newValue = 0;
            String oldString = "";
            String newString = "";
            String oldJsonString = "";
            String newJsonString = "";

            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.OrderStateLog enumJsonResponse = Enum.valueOf(OinJsonTags.OrderStateLog.class, reader.nextName());
                    switch (enumJsonResponse) {
                        case action:
                            tempLog.eActionId = EnumLogActionId.parse(reader.nextString());
                            break;
                        case old_value:
                            oldValue = reader.nextInt();
                            break;
                        case new_value:
                            newValue = reader.nextInt();
                            break;
                        case old_string:
                            oldString = reader.nextString();
                            break;
                        case new_string:
                            newString = reader.nextString();
                            break;
                        case old_json_string:
                            oldJsonString = reader.nextString();
                            break;
                        case new_json_string:
                            newJsonString = reader.nextString();
                            break;
                        case time:
                            tempLog.cDate = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            break;
                        case operator_main_id:
                            tempLog.iOperatorMainId = reader.nextInt();
                            break;
                        case operator_name:
                            tempLog.strParam3 = reader.nextString();
                            break;
                        case transaction_id:
                            tempLog.strTransactionId = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } catch (Exception e) {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // Precedence is number difference, then string difference, then JSON string
            // difference, each overriding the one before. Example: values 1 to 2 together with
            // JSON "{}" to "{\"a\":1}" end with the JSON pair.
            if (oldValue != newValue) {
                tempLog.strParam1 = String.valueOf(oldValue);
                tempLog.strParam2 = String.valueOf(newValue);
            }
            if (!oldString.equalsIgnoreCase(newString)) {
                tempLog.strParam1 = oldString;
                tempLog.strParam2 = newString;
            }
            if ((!oldJsonString.equalsIgnoreCase(newJsonString))) {
                tempLog.strParam1 = oldJsonString;
                tempLog.strParam2 = newJsonString;
            }
            if (tempLog.eActionId != EnumLogActionId.NONE && tempLog.strParam0.length() > 0)
                alLog.add(tempLog);
        }
        if (isArray) {
            reader.endArray();
        }
    }

    /**
     * Parses the response object: error code, user lists, login credentials, holidays, store info,
     * nested orders and coin status, each stored in its own field of oinJsonResonse.
     */
    private static void parseApiResponse(Context context, JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Response enumJsonResponse = Enum.valueOf(OinJsonTags.Response.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case code:
                            // The error code is upper-cased so callers can compare it without
                            // regard to case.
                            oinJsonResonse.errorCode = reader.nextString().toUpperCase();
                            break;
                        case user_main:
                            parseUserMain(reader, oinJsonResonse.alUserMain);
                            break;
                        case d1_account_list:
                            parseUserInfo(reader, oinJsonResonse.alD1Result);
                            break;
                        case staffapp_login:
                            parseStaffAppLogin(reader, oinJsonResonse.staffAppLogin);
                            break;
                        case try_the_demo:
                            parseGetDemoAccount(reader, oinJsonResonse.staffAppLogin);
                            break;
                        case holiday_list:
                            parseGetHolidayList(reader, oinJsonResonse.alHoliday);
                            break;
                        case store_basic_info:
                            parseJsonStoreBasicInfoObj(context, reader, oinJsonResonse.ilhmStoreAppCustomInfo);
                            break;
                        case order_xml:
                            parseOrderXmlTag(context, reader, oinJsonResonse);
                            break;
                        case coin_account_status:
                            parseCoinStatus(reader, oinJsonResonse);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Fills the holder's three strings with the SIP id, SIP password and session hash key, in that
     * order; keys missing from the payload leave their slot unchanged.
     */
    private static void parseStaffAppLogin(JsonReader reader, StringHolder sipAccount) throws IOException {
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.D2 enumJsonResponse = Enum.valueOf(OinJsonTags.D2.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case sip_id:
                            sipAccount.str1 = reader.nextString();
                            break;
                        case sip_pw:
                            sipAccount.str2 = reader.nextString();
                            break;
                        case session_hash_key:
                            sipAccount.str3 = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Fills the same holder as staff login with the demo account's app name, password and business
     * hash key; a response carrying both objects keeps, for each slot, the value read last.
     */
    private static void parseGetDemoAccount(JsonReader reader, StringHolder appAccount) throws IOException {
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.D4 enumJsonResponse = Enum.valueOf(OinJsonTags.D4.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case app_name:
                            appAccount.str1 = reader.nextString();
                            break;
                        case app_pw:
                            appAccount.str2 = reader.nextString();
                            break;
                        case business_hashkey:
                            appAccount.str3 = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Replaces alHoliday with the holiday objects in the value. The list is cleared before
     * anything is read, so a value holding no holiday objects leaves it empty.
     */
    private static void parseGetHolidayList(JsonReader reader, ArrayList<WDDayFilter> alHoliday) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        alHoliday.clear();

        if (isArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            parseHolidayObj(reader, alHoliday);
        }

        if (isArray) {
            reader.endArray();
        }
    }

    /**
     * Builds one WDDayFilter per holiday, starting and ending on the same date, with no open hours
     * and an empty group id. Holidays without a parseable date are dropped.
     */
    private static void parseHolidayObj(JsonReader reader, ArrayList<WDDayFilter> alHoliday) throws IOException {
        reader.beginObject();
        Calendar startTime = null;
        String name = "";
        boolean isOpen = false;
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Holiday enumJsonResponse = Enum.valueOf(OinJsonTags.Holiday.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.Holiday
                    switch (enumJsonResponse.ordinal()) {
                        case 0:
                            startTime = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            break;
                        case 1:
                            name = reader.nextString();
                            break;
                        case 2:
                            // a YES value marks the day as closed
                            isOpen = EnumYesNo.parse(reader.nextString()) != EnumYesNo.YES;
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        // Only the date is required; a missing name leaves "", and a missing flag leaves isOpen
        // false.
        if (startTime != null) {
            // Start and end are the same Calendar object.
            WDDayFilter temp = new WDDayFilter(startTime, startTime, null, name, "");
            temp.setIsOpen(isOpen);
            alHoliday.add(temp);
        }
    }

    /**
     * Parses one store_basic_info object into a new StoreAppCustomInfo and stores it in the map
     * under its store id. Nested parsers use the time zone and seat defaults the object holds when
     * their key is reached, so key order affects the result: store_hours sees only the
     * booking_info defaults read before it.
     */
    private static void parseJsonStoreBasicInfoObj(Context context, JsonReader reader, IndexLinkedHashMap<String, StoreAppCustomInfo> ilhmStoreAppCustomInfo) throws IOException {
        reader.beginObject();
        // A fresh object per call; an earlier entry with the same store id is replaced by put.
        StoreAppCustomInfo storeAppCustomInfo = new StoreAppCustomInfo(context);
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.StoreBasicInfo enumJsonResponse = Enum.valueOf(OinJsonTags.StoreBasicInfo.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case store_main_id:
                            storeAppCustomInfo.setStoreId(reader.nextString());
                            break;
                        case business_hash_key:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.strBusinessHash = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case store_phone:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.strPhone = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case icon_image:
                            // Accepts one string or an array of strings; the first string is kept
                            // unless it is empty, in which case the next one takes its place.
                            boolean bIsArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                            if (bIsArray) {
                                reader.beginArray();
                            }
                            while (reader.peek() == JsonToken.STRING) {
                                String strTemp = reader.nextString();
                                if (storeAppCustomInfo.strIconPathName.length() == 0) {
                                    storeAppCustomInfo.strIconPathName = strTemp;
                                }
                            }
                            if (bIsArray) {
                                reader.endArray();
                            }
                            break;
                        case brand_name:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.strBrandName = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case store_name:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.strName = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case address:
                            storeAppCustomInfo.setAddress(JsonParserFactory.parseAddressObj(reader));
                            break;
                        case store_email:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.strEmail = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case contract_type_name:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.strContractType = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case available_mode:
                            storeAppCustomInfo.iAvailableMode = reader.nextInt();
                            break;
                        case available_start:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.cAvailableStart = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case available_end:
                            if (reader.peek() == JsonToken.STRING) {
                                storeAppCustomInfo.cAvailableEnd = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case average_overall_rating:
                            storeAppCustomInfo.dRating = reader.nextDouble();
                            break;
                        case store_hours:
                            // Uses storeAppCustomInfo.timeZone as it stands now for every calendar
                            // in the store hours.
                            JsonParserFactory.parseStoreHours(reader, storeAppCustomInfo, storeAppCustomInfo.timeZone);
                            break;
                        case app_store_hours:
                            JsonParserFactory.parseAppStoreHours(reader, storeAppCustomInfo, storeAppCustomInfo.timeZone);
                            break;
                        case payment_method:
                            // Replaces the payment list; entries that failed to parse come back
                            // null and are left out.
                            storeAppCustomInfo.alPaymentMethods = parsePaymentMethods(reader);
                            break;
                        case booking_info:
                            JsonParserFactory.parseStoreBookingInfo(reader, storeAppCustomInfo);
                            break;
                        case mlist:
                            // mlist users become the store's devices, pre-filled with the store
                            // id, brand and name known at this point.
                            JsonParserFactory.parseUserInfo(reader, storeAppCustomInfo, storeAppCustomInfo.alDevices);
                            break;
                        case coin_account:
                            parseStoreCoinAccountInfo(reader, storeAppCustomInfo);
                            break;
                        case eats365:
                            parseEats365Info(reader, storeAppCustomInfo);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        // Objects without a store id are parsed but not kept.
        if (storeAppCustomInfo.getStoreId().length() > 0)
            ilhmStoreAppCustomInfo.put(storeAppCustomInfo.getStoreId(), storeAppCustomInfo);

        //post-process
        storeAppCustomInfo.mSeatManagement.setSeatsTotal(storeAppCustomInfo.iSeatsTotal);
        // This post-processing runs even when the store was not kept; the table view feature is
        // added only when the seat manager reports filtered items.
        if (storeAppCustomInfo.mSeatManagement.getFilteredItems().size() > 0)
            storeAppCustomInfo.addSystemFeature(EnumSystemFeature.TABLEVIEW);
    }

    /**
     * Reads the store address into a new StoreAppAddress; missing fields keep the object's
     * defaults.
     */
    private static StoreAppAddress parseAddressObj(JsonReader reader) throws IOException {
        reader.beginObject();
        StoreAppAddress temp = new StoreAppAddress();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Address enumJsonResponse = Enum.valueOf(OinJsonTags.Address.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case city_zip_id:
                            temp.city_zip_id = reader.nextInt();
                            break;
                        case city:
                            temp.strCity = reader.nextString();
                            break;
                        case zip:
                            temp.zipCode = reader.nextInt();
                            break;
                        case district:
                            temp.strDistrict = reader.nextString();
                            break;
                        case store_address:
                            temp.strAddress = reader.nextString();
                            break;
                        case latitude:
                            temp.dLatitude = reader.nextDouble();
                            break;
                        case longitude:
                            temp.dLongitude = reader.nextDouble();
                            break;
                        // The zone text gets a GMT prefix unless it already contains GMT. Example:
                        // "+08:00" becomes "GMT+08:00", while "GMT+8" is kept as it is.
                        case timezone:
                            String strTz = reader.nextString();
                            if (!strTz.contains("GMT"))
                                strTz = "GMT" + strTz;
                            temp.strTimeZone = strTz;
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return temp;
    }

    /**
     * Reads the store's booking settings: durations and periods go to mSeatManagement, limits and
     * texts to the store object itself.
     */
    private static void parseStoreBookingInfo(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo) throws IOException {
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.BookingInfo enumJsonResponse = Enum.valueOf(OinJsonTags.BookingInfo.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case user_web_layout_type:
                            storeAppCustomInfo.iUseWebLayoutType = reader.nextInt();
                            break;
                        case need_verify_order_mobile:
                            storeAppCustomInfo.eVerifyMobile = EnumYesNo.parse(reader.nextInt());
                            break;
                        case standard_duration_minutes:
                            storeAppCustomInfo.mSeatManagement.setStoreDefaultBookingLotTime(reader.nextInt());
                            break;
                        case buffer_minutes:
                            storeAppCustomInfo.mSeatManagement.setStoreDefaultBufferTime(reader.nextInt());
                            break;
                        case average_duration_minutes:
                            storeAppCustomInfo.mSeatManagement.setAverageLotTime(reader.nextInt());
                            break;
                        case box_duration_minutes:
                            storeAppCustomInfo.mSeatManagement.setBoxLotTime(reader.nextInt());
                            break;
                        case period_minutes:
                            storeAppCustomInfo.mSeatManagement.setBookingPeriod(reader.nextInt());
                            break;
                        case booking_desc:
                            storeAppCustomInfo.strBookingDesc = reader.nextString();
                            break;
                        case agree_booking_rule_check:
                            storeAppCustomInfo.eAgreeBookingRule = EnumYesNo.parse(reader.nextInt());
                            break;
                        case minimum_people_for_box:
                            storeAppCustomInfo.iMinPeopleForBox = reader.nextInt();
                            break;
                        case box_note:
                            storeAppCustomInfo.strBoxNote = reader.nextString();
                            break;
                        case block_time:
                            storeAppCustomInfo.iBlockMinutes = reader.nextInt();
                            break;
                        case maximum_booking_people:
                            storeAppCustomInfo.iMaxPeople = reader.nextInt();
                            break;
                        case maximum_booking_order:
                            storeAppCustomInfo.iMaxOrder = reader.nextInt();
                            break;
                        case seats_total:
                            storeAppCustomInfo.iSeatsTotal = reader.nextInt();
                            break;
                        case max_per_order_people:
                            storeAppCustomInfo.iMaxPerOrderPeople = reader.nextInt();
                            break;
                        case min_per_order_people:
                            storeAppCustomInfo.iMinPerOrderPeople = reader.nextInt();
                            break;
                        case auto_accept_type:
                            storeAppCustomInfo.iAutoAcceptType = reader.nextInt();
                            break;
                        case auto_accept_minutes:
                            storeAppCustomInfo.iAutoAcceptMinutes = reader.nextInt();
                            break;
                        case auto_done_type:
                            storeAppCustomInfo.iAutoDoneType = reader.nextInt();
                            break;
                        case auto_done_minutes:
                            storeAppCustomInfo.iAutoDoneMinutes = reader.nextInt();
                            break;
                        // seat_setting clears and rebuilds the seat list using the defaults set so
                        // far, so the duration keys take effect on seats only when they come
                        // first.
                        case seat_setting:
                            parseStoreBasicInfoSeats(reader, storeAppCustomInfo.mSeatManagement);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Accepts one store-hours object or an array; each is turned into a weekly or dated filter in
     * storeAppCustomInfo.workdayFilter.
     */
    private static void parseStoreHours(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo, TimeZone tz) throws IOException {
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray)
            reader.beginArray();
        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            parseStoreHoursObj(reader, storeAppCustomInfo, tz);
        }
        if (isArray)
            reader.endArray();
    }

    /**
     * Reads one store-hours rule and adds it to workdayFilter. Type 0 with a week day becomes a
     * WDWeeklyFilter; types 1 and 2 with a special date become WDDayFilter entries merged by group
     * id. Missing durations fall back to the store defaults held by mSeatManagement. Rules with
     * another type, or without the day or date they need, are read and dropped.
     */
    private static void parseStoreHoursObj(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo, TimeZone tz) throws IOException {
        EnumYesNo eOpen = EnumYesNo.NO;
        reader.beginObject();


        String strName = "";
        Calendar cDateStart = null;
        Calendar cDateEnd = null;
        ArrayList<StoreOpenHours> wdooTimes = null;
        // -1 marks a value as not given, so a real 0 from the payload can be told apart from an
        // absent key.
        int iStandardDurationMinutes = -1;
        int iBoxDurationMinutes = -1;
        int iPeriodMinutes = -1;
        int iBufferMinutes = -1;
        int iType = -1;
        int iWeekday = -1;
        int iMaxPeople = -1;
        int iMaxOrder = -1;
        String strGroupId = "";

        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.StoreHour enumJsonResponse = Enum.valueOf(OinJsonTags.StoreHour.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case type:
                            iType = reader.nextInt();
                            break;
                        case display_name:
                            strName = reader.nextString();
                            break;
                        case week_day:
                            iWeekday = reader.nextInt();
                            break;
                        case is_open:
                            eOpen = EnumYesNo.parse(reader.nextInt());
                            break;
                        case is_group:
                            strGroupId = reader.nextString();
                            break;
                        case special_date:
                            cDateStart = StoreAppUtils.getCalendarFromStr(reader.nextString(), tz);
                            break;
                        case special_end_date:
                            cDateEnd = StoreAppUtils.getCalendarFromStr(reader.nextString(), tz);
                            break;
                        case special_standard_duration_minutes:
                            iStandardDurationMinutes = reader.nextInt();
                            break;
                        case special_buffer_minutes:
                            iBufferMinutes = reader.nextInt();
                            break;
                        case special_box_duration_minutes:
                            iBoxDurationMinutes = reader.nextInt();
                            break;
                        case special_period_minutes:
                            iPeriodMinutes = reader.nextInt();
                            break;
                        case max_people:
                            iMaxPeople = reader.nextInt();
                            break;
                        case max_order:
                            iMaxOrder = reader.nextInt();
                            break;
                        case shift_time:
                            // The shift slots take eOpen as read so far, so is_open must come
                            // before shift_time for them to inherit it.
                            wdooTimes = parseShiftTime(reader, eOpen, tz);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        // The buffer falls back to the store default only when the duration did too; a rule giving
        // its own duration but no buffer gets buffer 0. Example: duration 90 alone gives buffer 0,
        // while giving neither yields both store defaults.
        if (iStandardDurationMinutes < 0) {
            iStandardDurationMinutes = storeAppCustomInfo.mSeatManagement.getStoreDefaultBookingLotTime();
            if (iBufferMinutes < 0) {
                iBufferMinutes = storeAppCustomInfo.mSeatManagement.getStoreDefaultBufferTime();
            }
        }
        if (iBufferMinutes < 0) {
            iBufferMinutes = 0;
        }
        // Box duration and period fall back to the store defaults independently of each other.
        if (iBoxDurationMinutes < 0) {
            iBoxDurationMinutes = storeAppCustomInfo.mSeatManagement.getBoxLotTime();
        }
        if (iPeriodMinutes < 0) {
            iPeriodMinutes = storeAppCustomInfo.mSeatManagement.getBookingPeriod();
        }

        // week_day is counted from 0 in the payload and passed on as iWeekday + 1. Example: 0
        // becomes 1.
        if (iType == 0 && iWeekday >= 0) {
            if (wdooTimes == null) {
                wdooTimes = new ArrayList<>();
            }
            // Without shift times the day gets one slot from 00:00 lasting 1439 minutes, so up to
            // 23:59, carrying the rule's open flag.
            if (wdooTimes.size() == 0) {
                wdooTimes.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("00:00", tz), (int) TimeUnit.MINUTES.toMillis(1439), eOpen));
            }
            WDWeeklyFilter temp = new WDWeeklyFilter(iWeekday + 1, tz, wdooTimes, strName);
            temp.setIsOpen(eOpen == EnumYesNo.YES);
            temp.iStandardDurationMinutes = iStandardDurationMinutes;
            temp.iBufferMinutes = iBufferMinutes;
            temp.iBoxDurationMinutes = iBoxDurationMinutes;
            temp.iPeriodMinutes = iPeriodMinutes;
            temp.iMaxOrder = iMaxPeople;
            temp.iMaxPeople = iMaxOrder;
            storeAppCustomInfo.workdayFilter.addFilter(temp);
        } else if (iType == 1 && cDateStart != null
                || iType == 2 && cDateStart != null) {
            if (wdooTimes == null) {
                wdooTimes = new ArrayList<>();
            }
            // A single-day rule ends on its start date; both variables then refer to the same
            // Calendar.
            if (cDateEnd == null) {
                cDateEnd = cDateStart;
            }

            WDDayFilter store_billBoardInfo = null;
            // Looks for an existing day filter of the same type and group; a match has its start
            // and end widened to cover this rule, and this rule's own hours and durations are not
            // added. Example: a group already spanning the 5th to the 7th plus a rule for the 8th
            // gives the 5th to the 8th.
            for (IWorkdayJudgement judge : storeAppCustomInfo.workdayFilter.getAlWorkDayFilter()) {
                if (judge instanceof WDDayFilter) {
                    WDDayFilter judgeTemp = (WDDayFilter) judge;
                    // The filter's type is compared by ordinal with the payload's type code, so
                    // EnumWorkDayFilterType's constants must stay in the order of those codes;
                    // group ids are compared ignoring case.
                    if (judgeTemp.getType().ordinal() == iType
                            && judgeTemp.getGroupId().equalsIgnoreCase(strGroupId)) { /*The Same Group*/
                        store_billBoardInfo = judgeTemp;
                        Calendar cS = store_billBoardInfo.getStartDate();
                        Calendar cE = store_billBoardInfo.getEndDate();
                        if (cDateStart.before(cS)) {
                            cS.setTimeInMillis(cDateStart.getTimeInMillis());
                        }
                        if (cDateEnd.after(cE)) {
                            cE.setTimeInMillis(cDateEnd.getTimeInMillis());
                        }
                    }
                }
            }
            // Only a rule with no matching group creates a new filter; DAY filters go to the head
            // of the list, others to the end.
            if (store_billBoardInfo == null) {
                store_billBoardInfo = new WDDayFilter(cDateStart, cDateEnd, wdooTimes, strName, strGroupId);
                store_billBoardInfo.setIsOpen(eOpen == EnumYesNo.YES);
                store_billBoardInfo.iStandardDurationMinutes = iStandardDurationMinutes;
                store_billBoardInfo.iBufferMinutes = iBufferMinutes;
                store_billBoardInfo.iBoxDurationMinutes = iBoxDurationMinutes;
                store_billBoardInfo.iPeriodMinutes = iPeriodMinutes;
                store_billBoardInfo.iMaxOrder = iMaxPeople;
                store_billBoardInfo.iMaxPeople = iMaxOrder;
                if (store_billBoardInfo.getType() == EnumWorkDayFilterType.DAY) {
                    storeAppCustomInfo.workdayFilter.addFilterFromHead(store_billBoardInfo);
                } else {
                    storeAppCustomInfo.workdayFilter.addFilter(store_billBoardInfo);
                }
            }
        }
    }

    /**
     * Parse shift time JSON array into open hours.
     */
    private static ArrayList<StoreOpenHours> parseShiftTime(JsonReader reader, EnumYesNo eOpen, TimeZone tz) throws IOException {
        // Collects shift slots from one object or an array; slots that parseShiftTimeObj rejects
        // come back null and are left out.
        ArrayList<StoreOpenHours> wdooTimes = new ArrayList<>();
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);

        if (isArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            StoreOpenHours wdooTemp = JsonParserFactory.parseShiftTimeObj(reader, eOpen, tz);
            if (wdooTemp != null)
                wdooTimes.add(wdooTemp);
        }
        if (isArray) {
            reader.endArray();
        }
        return wdooTimes;
    }

    /**
     * Parse shift time JSON object into an open hour entry.
     */
    private static StoreOpenHours parseShiftTimeObj(JsonReader reader, EnumYesNo eOpen, TimeZone tz) throws IOException {
        // Reads one shift: a start time, a duration in minutes, optional caps and an exception
        // list. Returns null unless a start and a positive duration were both read.
        reader.beginObject();

        StoreOpenHours wdooTemp = null;
        // Exception slots; only the first one is used, to override the shift's caps.
        ArrayList<StoreOpenHours> wdooTimes = new ArrayList<>();

        Calendar cStartTime = null;

        int iDurationTime = -1;

        int iMaxPeople = -1;
        int iMaxOrder = -1;

        // The cases below match tags by position, so inserting or reordering constants in
        // OinJsonTags.StoreHour moves keys onto different fields.
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.StoreHour enumJsonResponse = Enum.valueOf(OinJsonTags.StoreHour.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.StoreHour
                    switch (enumJsonResponse.ordinal()) {
                        case 13:
                            cStartTime = StoreAppUtils.getCalendarFromStr(reader.nextString(), tz);
                            break;
                        case 14:
                            iDurationTime = reader.nextInt();
                            break;
                        case 3:
                            eOpen = EnumYesNo.parse(reader.nextInt());
                            break;
                        case 15:
                            iMaxPeople = reader.nextInt();
                            break;
                        case 16:
                            iMaxOrder = reader.nextInt();
                            break;
                        case 17:
                            // The exception list needs the start time already read; otherwise its
                            // value stays unread, the next nextName fails, and the catch skips it.
                            if (cStartTime != null) {
                                wdooTimes = parseShiftTimeException(reader, cStartTime, eOpen);
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }

            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }

        // The duration is converted from minutes to milliseconds and cast to int. Example: 90
        // minutes becomes 5,400,000.
        if (cStartTime != null && iDurationTime > 0) {
            wdooTemp = new StoreOpenHours(cStartTime, (int) TimeUnit.MINUTES.toMillis(iDurationTime), eOpen);
            if (iMaxPeople >= 0)
                wdooTemp.setMaxPeople(iMaxPeople);
            if (iMaxOrder >= 0)
                wdooTemp.setMaxOrder(iMaxOrder);
            // The first exception's caps and minimum party, when not negative, replace the shift's
            // own values.
            if (wdooTimes.size() > 0) {
                StoreOpenHours wdooException = wdooTimes.get(0);
                if (wdooException.getMaxPeople() >= 0)
                    wdooTemp.setMaxPeople(wdooException.getMaxPeople());
                if (wdooException.getMaxOrder() >= 0)
                    wdooTemp.setMaxOrder(wdooException.getMaxOrder());
                if (wdooException.getMinParty() >= 0)
                    wdooTemp.setMinParty(wdooException.getMinParty());
            }
        }
        // The object is closed even when null is returned, keeping the caller's loop aligned.
        reader.endObject();
        return wdooTemp;
    }

    /**
     * Parse shift time exception JSON array into open hours.
     */
    private static ArrayList<StoreOpenHours> parseShiftTimeException(JsonReader reader, Calendar startTime, EnumYesNo eOpen) throws IOException {
        // Collects exception slots from one object or an array; rejected slots come back null and
        // are left out.
        ArrayList<StoreOpenHours> wdooTimes = new ArrayList<>();
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);

        if (isArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            StoreOpenHours wdooTemp = JsonParserFactory.parseShiftTimeExceptionObj(reader, startTime, eOpen);
            if (wdooTemp != null)
                wdooTimes.add(wdooTemp);
        }
        if (isArray) {
            reader.endArray();
        }
        return wdooTimes;
    }

    /**
     * Reads one exception slot within a shift. Its start is the shift start plus an offset in
     * minutes; returns null unless an offset and a positive duration were both read.
     */
    private static StoreOpenHours parseShiftTimeExceptionObj(JsonReader reader, Calendar shiftTime, EnumYesNo eOpen) throws IOException {
        reader.beginObject();

        StoreOpenHours wdooTemp = null;

        Calendar cStartTime = null;

        int iDurationTime = -1;
        int iMinParty = 0;
        int iMaxPeople = -1;
        int iMaxOrder = -1;

        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.StoreHour enumJsonResponse = Enum.valueOf(OinJsonTags.StoreHour.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.StoreHour
                    switch (enumJsonResponse.ordinal()) {
                        case 18:
                            // Cloning leaves the shift's own start untouched. Example: a shift at
                            // 18:00 with offset 30 and duration 60 gives a slot at 18:30 lasting
                            // 3,600,000 ms.
                            cStartTime = (Calendar) shiftTime.clone();
                            cStartTime.add(Calendar.MINUTE, reader.nextInt());
                            break;
                        case 19:
                            iDurationTime = reader.nextInt();
                            break;
                        case 20:
                            iMinParty = reader.nextInt();
                            break;
                        case 15:
                            iMaxPeople = reader.nextInt();
                            break;
                        case 16:
                            iMaxOrder = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }

            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }

        if (cStartTime != null && iDurationTime > 0) {
            wdooTemp = new StoreOpenHours(cStartTime, (int) TimeUnit.MINUTES.toMillis(iDurationTime), eOpen);
            if (iMaxPeople >= 0)
                wdooTemp.setMaxPeople(iMaxPeople);
            if (iMaxOrder >= 0)
                wdooTemp.setMaxOrder(iMaxOrder);
            // The minimum party is applied only when it is above 0.
            if (iMinParty > 0)
                wdooTemp.setMinParty(iMinParty);
        }

        reader.endObject();

        return wdooTemp;
    }

    /**
     * Parses app_store_hours into storeAppCustomInfo.appWorkdayFilter; unlike store_hours, only an
     * array is accepted and any other value is skipped.
     */
    private static void parseAppStoreHours(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo, TimeZone tz) throws IOException {
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
            while (reader.peek() == JsonToken.BEGIN_OBJECT) {
                parseAppStoreHoursObj(reader, storeAppCustomInfo, tz);
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
    }

    /**
     * Reads one app store-hours rule. Every rule gets hours, falling back to one whole-day slot;
     * type 0 with a week day becomes a WDAppWeeklyFilter, and types 1 and 2 with a date become a
     * WDAppDayFilter. Durations and caps are not read here.
     */
    private static void parseAppStoreHoursObj(JsonReader reader,
                                              StoreAppCustomInfo storeAppCustomInfo,
                                              TimeZone tz) throws IOException {
        String strName = "";
        Calendar cDateStart = null;
        Calendar cDateEnd = null;
        ArrayList<StoreOpenHours> wdooTimes = null;
        int iType = -1;
        int iWeekday = -1;
        String strGroupId = "";
        EnumYesNo eOpen = EnumYesNo.NO;

        reader.beginObject();

        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.StoreHour enumJsonResponse = Enum.valueOf(OinJsonTags.StoreHour.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.StoreHour
                    switch (enumJsonResponse.ordinal()) {
                        case 1:
                            iType = reader.nextInt();
                            break;
                        case 2:
                            strName = reader.nextString();
                            break;
                        case 4:
                            strGroupId = reader.nextString();
                            break;
                        case 3:
                            eOpen = EnumYesNo.parse(reader.nextInt());
                            break;
                        case 5:
                            iWeekday = reader.nextInt();
                            break;
                        case 6:
                            cDateStart = StoreAppUtils.getCalendarFromStr(reader.nextString(), tz);
                            break;
                        case 7:
                            cDateEnd = StoreAppUtils.getCalendarFromStr(reader.nextString(), tz);
                            break;
                        case 12:
                            wdooTimes = parseShiftTime(reader, eOpen, tz);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }

        reader.endObject();

        // Here the whole-day fallback applies to every type, not only weekly rules.
        if (wdooTimes == null) {
            wdooTimes = new ArrayList<>();
        }
        if (wdooTimes.size() == 0) {
            wdooTimes.add(new StoreOpenHours(StoreAppUtils.getCalendarFromStr("00:00", tz), (int) TimeUnit.MINUTES.toMillis(1439), eOpen));
        }
        if (iType == 0 && iWeekday >= 0) {
            WDAppWeeklyFilter temp = new WDAppWeeklyFilter(iWeekday + 1, tz, wdooTimes, strName);
            temp.setIsOpen(eOpen == EnumYesNo.YES);
            storeAppCustomInfo.appWorkdayFilter.addFilter(temp);
        } else if (iType == 1 && cDateStart != null
                || iType == 2 && cDateStart != null) {
            // The end date is a clone here, so it is a separate object from the start date.
            if (cDateEnd == null) {
                cDateEnd = (Calendar) cDateStart.clone();
            }

            WDDayFilter store_billBoardInfo = null;
            for (IWorkdayJudgement judge : storeAppCustomInfo.workdayFilter.getAlWorkDayFilter()) {
                if (judge instanceof WDDayFilter) {
                    WDDayFilter judgeTemp = (WDDayFilter) judge;
                    if (judgeTemp.getType().ordinal() == iType
                            && judgeTemp.getGroupId().equalsIgnoreCase(strGroupId)) { /*The Same Group*/
                        store_billBoardInfo = judgeTemp;
                        Calendar cS = store_billBoardInfo.getStartDate();
                        Calendar cE = store_billBoardInfo.getEndDate();
                        if (cDateStart.before(cS)) {
                            cS.setTimeInMillis(cDateStart.getTimeInMillis());
                        }
                        if (cDateEnd.after(cE)) {
                            cE.setTimeInMillis(cDateEnd.getTimeInMillis());
                        }
                    }
                }
            }
            // An empty group id is replaced by the current server-corrected time in milliseconds,
            // so each ungrouped dated rule forms a group of its own.
            if(strGroupId.length() == 0)
                strGroupId = String.valueOf(StoreAppUtils.getSIPServerCorrectedNow().getTimeInMillis());

            if (store_billBoardInfo == null) {
                WDAppDayFilter appTemp = new WDAppDayFilter(cDateStart, cDateEnd, wdooTimes, strName, strGroupId);
                appTemp.setIsOpen(eOpen == EnumYesNo.YES);
                if (appTemp.getType() == EnumWorkDayFilterType.DAY) {
                    storeAppCustomInfo.appWorkdayFilter.addFilterFromHead(appTemp);
                } else {
                    storeAppCustomInfo.appWorkdayFilter.addFilter(appTemp);
                }
            }
        }
    }

    /**
     * Parses payment_method as one object or an array; entries that come back null are left out.
     */
    private static ArrayList<Payment> parsePaymentMethods(JsonReader reader) throws IOException {
        ArrayList<Payment> alPayments = new ArrayList<>();

        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);

        if (isArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            Payment tempPayment = JsonParserFactory.parsePaymentMethodObj(reader);
            if (tempPayment != null)
                alPayments.add(tempPayment);
        }
        if (isArray) {
            reader.endArray();
        }
        return alPayments;
    }

    /**
     * Reads one payment method. When the value is not an object, beginObject throws before any
     * Payment exists, the value is skipped and null is returned; failures inside the object lose
     * only the field concerned.
     */
    private static Payment parsePaymentMethodObj(JsonReader reader) throws IOException {
        Payment payment = null;
        try {
            reader.beginObject();
            payment = new Payment();
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.PaymentMethod enumJsonResponse = Enum.valueOf(OinJsonTags.PaymentMethod.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            case name:
                                if (reader.peek() != JsonToken.NULL)
                                    payment.strName = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case payment_type:
                                if (reader.peek() != JsonToken.NULL) {
                                    payment.ePaymentType = EnumPaymentType.parse(reader.nextInt());
                                } else
                                    reader.skipValue();
                                break;
                            case display_name:
                                if (reader.peek() != JsonToken.NULL)
                                    payment.strDisplayName = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case description:
                                if (reader.peek() != JsonToken.NULL)
                                    payment.strDescription = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            // payment_info and extra_info are kept as JSON text rebuilt by
                            // parseJsonAsString, not broken into fields.
                            case payment_info:
                                if (reader.peek() != JsonToken.NULL)
                                    payment.strPaymentInfoJson = JsonParserFactory.parseJsonAsString(reader);
                                else
                                    reader.skipValue();
                                break;
                            case extra_info:
                                if (reader.peek() != JsonToken.NULL)
                                    payment.strExtraInfoJson = JsonParserFactory.parseJsonAsString(reader);
                                else
                                    reader.skipValue();
                                break;
                            case currency:
                                if (reader.peek() != JsonToken.NULL)
                                    payment.strCurrency = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            // Rules are keyed by name, so a later rule with the same name replaces
                            // an earlier one.
                            case pay_rule:
                                if (reader.peek() != JsonToken.NULL) {
                                    ArrayList<PayRule> alPayRule = JsonParserFactory.parsePayRule(reader);
                                    payment.ilhmPayRule.clear();
                                    for (PayRule rule : alPayRule) {
                                        payment.ilhmPayRule.put(rule.strName, rule);
                                    }
                                } else
                                    reader.skipValue();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (Exception e) {
            if (reader.peek() != JsonToken.NAME) {
                reader.skipValue();
            }
        }


        return payment;
    }

    /**
     * Same as the three-argument overload, but without store fields to copy.
     */
    private static void parseUserInfo(JsonReader reader, ArrayList<StoreAppGeneralUserInfo> alUserInfo) throws IOException {
        JsonParserFactory.parseUserInfo(reader, null, alUserInfo);
    }

    /**
     * Reads user objects, one or an array, into alUserInfo. When a store is given, each user is
     * pre-filled with its id, brand and name before its own keys are read, so a user's own brand
     * key overrides the store's.
     */
    private static void parseUserInfo(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo, ArrayList<StoreAppGeneralUserInfo> alUserInfo) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);

        if (isArray) {
            reader.beginArray();
        }

        while (reader.peek() == JsonToken.BEGIN_OBJECT) {
            StoreAppGeneralUserInfo tempLog = new StoreAppGeneralUserInfo();
            if (storeAppCustomInfo != null) {
                tempLog.strStoreId = storeAppCustomInfo.getStoreId();
                tempLog.strBrandName = storeAppCustomInfo.strBrandName;
                tempLog.strStoreName = storeAppCustomInfo.strName;
            }
            JsonParserFactory.parseUserInfoObj(reader, tempLog);
            // Users without a name are dropped.
            if (tempLog.strName.length() > 0) {
                alUserInfo.add(tempLog);
            }
        }
        if (isArray) {
            reader.endArray();
        }
    }

    /**
     * Reads one user object. Keys are matched by the position of their tag in OinJsonTags.UserInfo
     * and fill account, names, contact methods, owned stores, permissions, SIP accounts for sync
     * and operators. A failure prints its stack trace and loses only that field.
     */
    private static void parseUserInfoObj(JsonReader reader, StoreAppGeneralUserInfo userInfo) throws IOException {
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.UserInfo enumJsonResponse = Enum.valueOf(OinJsonTags.UserInfo.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.UserInfo
                    switch (enumJsonResponse.ordinal()) {
                        case 2:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.strAccount = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case 3:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.strName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case 4:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.strBrandName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case 5:
                            if (reader.peek() != JsonToken.NULL)
                                userInfo.iServerDbId = reader.nextInt();
                            else
                                reader.skipValue();
                            break;
                        case 6:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.setContactMethod(EnumContactMethod.EMAIL, reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case 7:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.setContactMethod(EnumContactMethod.FB, reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case 9:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.setContactMethod(EnumContactMethod.GMAIL, reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case 8:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.setContactMethod(EnumContactMethod.MOBILE, reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case 10:
                            parseD1StoreList(reader, userInfo);
                            break;
                        case 13:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.strTitle = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case 14:
                            parseUserPermission(reader, userInfo);
                            break;
                        // isArray is declared in this case and reused by later cases, since all
                        // cases share the switch's scope. Each object is scanned for keys equal to
                        // the sip_id tag name, ignoring case, and only string values are kept.
                        case 15:
                            boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                            if (isArray) {
                                reader.beginArray();
                                while (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                    reader.beginObject();
                                    while (reader.peek() != JsonToken.END_OBJECT) {
                                        String strTempName = reader.nextName();
                                        if (reader.peek() == JsonToken.STRING) {
                                            String strTempValue = reader.nextString();
                                            if (strTempName.equalsIgnoreCase(OinJsonTags.UserInfo.sip_id.name())) {
                                                userInfo.hsSipAccountForSync.add(strTempValue);
                                            }
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                            } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                reader.beginObject();
                                while (reader.peek() != JsonToken.END_OBJECT) {
                                    String strTempName = reader.nextName();
                                    if (reader.peek() == JsonToken.STRING) {
                                        String strTempValue = reader.nextString();
                                        if (strTempName.equalsIgnoreCase(OinJsonTags.UserInfo.sip_id.name())) {
                                            userInfo.hsSipAccountForSync.add(strTempValue);
                                        }
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                            break;
                        case 19:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.strName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        // Accepts one string or an array of strings; empty strings are not added.
                        case 18:
                            isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                            if (isArray) {
                                reader.beginArray();
                            }
                            while (reader.peek() == JsonToken.STRING) {
                                String strTemp = reader.nextString();
                                if (strTemp.length() > 0)
                                    userInfo.hsSipAccountForSync.add(strTemp);
                            }
                            if (isArray) {
                                reader.endArray();
                            }
                            break;
                        // Numbers are read by position: the first becomes iServerDbId, the second
                        // eReceiveFBMsg through EnumYesNo.parse, and only these two are used.
                        // Example: [42, 1] sets the id to 42 and parses 1 for the flag.
                        case 20:
                            isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                            if (isArray) {
                                reader.beginArray();
                            }
                            int iPhoneCount = 0;
                            while (reader.peek() == JsonToken.NUMBER) {
                                int iServid = reader.nextInt();
                                if (iPhoneCount == 0) {
                                    userInfo.iServerDbId = iServid;
                                } else if (iPhoneCount == 1) {
                                    userInfo.eReceiveFBMsg = EnumYesNo.parse(iServid);
                                } else
                                    break;
                                iPhoneCount++;
                            }
                            if (isArray) {
                                reader.endArray();
                            }
                            break;
                        case 21:
                            if (reader.peek() == JsonToken.STRING)
                                userInfo.strNowUsingSipAccount = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case 22:
                            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                ParseAsoInfoObj(reader, userInfo);
                            } else {
                                reader.skipValue();
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }

            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
                e.printStackTrace();
            }
        }
        reader.endObject();
    }

    /**
     * Reads only the coin account id; any failure, including a value that is not an object, skips
     * the value.
     */
    private static void parseStoreCoinAccountInfo(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo) throws IOException {
        try {
            reader.beginObject();

            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.CoinAccount enumJsonResponse = Enum.valueOf(OinJsonTags.CoinAccount.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            case id:
                                if (reader.peek() != JsonToken.NULL)
                                    storeAppCustomInfo.strCoinAccountId = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (Exception e) {
            if (reader.peek() != JsonToken.NAME) {
                reader.skipValue();
            }
        }
    }

    /**
     * Accepts owned stores as an array or a single object.
     */
    private static void parseD1StoreList(JsonReader reader, StoreAppGeneralUserInfo user) throws IOException {
        boolean bArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (bArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                parseD1StoreListObj(reader, user);
            }
            reader.endArray();
        } else if (reader.peek() != JsonToken.NULL) {
            parseD1StoreListObj(reader, user);
        }
    }

    /**
     * Adds one store to user.ilhmOwnStore keyed by store id, labelled brand plus store name.
     * Without a brand in the entry, the user's own brand as known at this point is used. Example:
     * {"store_id":"S1","store_name":"Main"} for a user whose brand is "B" gives S1 mapped to "B
     * Main". Entries without a store id are ignored.
     */
    private static void parseD1StoreListObj(JsonReader reader, StoreAppGeneralUserInfo user) throws IOException {
        String strBrandName = "";
        String strStoreId = "";
        String strStoreName = "";
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.UserInfo enumJsonResponse = Enum.valueOf(OinJsonTags.UserInfo.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case brand_name:
                            strBrandName = reader.nextString();
                            break;
                        case store_id:
                            strStoreId = reader.nextString();
                            break;
                        case store_name:
                            strStoreName = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        if (strStoreId.length() > 0) {
            if (strBrandName.length() > 0)
                user.ilhmOwnStore.put(strStoreId, strBrandName + " " + strStoreName);
            else
                user.ilhmOwnStore.put(strStoreId, user.strBrandName + " " + strStoreName);
        }
    }

    /**
     * Permissions arrive as strings, one or an array; each known name sets one permission flag to
     * YES, and flags are never reset here.
     */
    private static void parseUserPermission(JsonReader reader, StoreAppGeneralUserInfo userInfo) throws IOException {
        boolean bArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (bArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                parseUserPermissionStr(reader, userInfo);
            }
            reader.endArray();
        } else if (reader.peek() != JsonToken.NULL) {
            parseUserPermissionStr(reader, userInfo);
        }
    }

    private static void parseUserPermissionStr(JsonReader reader, StoreAppGeneralUserInfo user) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            try {
                // Names are lower-cased before matching, so "Booking" counts as booking.
                OinJsonTags.UserPermission enumJsonResponse = Enum.valueOf(OinJsonTags.UserPermission.class, reader.nextString().toLowerCase());
                switch (enumJsonResponse) {
                    case booking:
                        user.ePermBooking = EnumYesNo.YES;
                        break;
                    case viewreport:
                        user.ePermViewReport = EnumYesNo.YES;
                        break;
                    case storeinfoedit:
                        user.ePermStoreInfoEdit = EnumYesNo.YES;
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        } else {
            reader.skipValue();
        }
    }

    /**
     * order_xml holds an object whose order key carries the orders; every other key is skipped.
     */
    private static void parseOrderXmlTag(Context context, JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                if (reader.peek() != JsonToken.NULL) {
                    if ("order".equalsIgnoreCase(reader.nextName())) {
                        JsonParserFactory.parseOrder(context, reader, oinJsonResonse);
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Public so other code can read pay rules with its own reader; accepts one object or an array
     * and returns an empty list for null without consuming it.
     */
    public static ArrayList<PayRule> parsePayRule(JsonReader reader) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        ArrayList<PayRule> alPayRule = new ArrayList<>();
        if (isArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                alPayRule.add(parsePayRuleObj(reader));
            }
            reader.endArray();
        } else if (reader.peek() != JsonToken.NULL) {
            alPayRule.add(parsePayRuleObj(reader));
        }
        return alPayRule;
    }

    /**
     * Reads one pay rule: name, description, type, value, a deadline date and its type, minutes
     * and apply type, and the order lock flag; missing keys keep the new rule's defaults.
     */
    private static PayRule parsePayRuleObj(JsonReader reader) throws IOException {
        reader.beginObject();
        PayRule rule = new PayRule();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.PayRule enumJsonRespons = Enum.valueOf(OinJsonTags.PayRule.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonRespons) {
                        case name:
                            if (reader.peek() != JsonToken.NULL)
                                rule.strName = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case description:
                            if (reader.peek() != JsonToken.NULL)
                                rule.strDescription = reader.nextString();
                            else
                                reader.skipValue();
                            break;
                        case type:
                            if (reader.peek() != JsonToken.NULL)
                                rule.iType = reader.nextInt();
                            else
                                reader.skipValue();
                            break;
                        case value:
                            if (reader.peek() != JsonToken.NULL)
                                rule.dValue = reader.nextDouble();
                            else
                                reader.skipValue();
                            break;
                        case deadline:
                            if (reader.peek() != JsonToken.NULL)
                                rule.cDeadline = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            else
                                reader.skipValue();
                            break;
                        case deadline_type:
                            if (reader.peek() != JsonToken.NULL) {
                                rule.iDeadlineType = reader.nextInt();
                            } else
                                reader.skipValue();
                            break;
                        case deadline_minutes:
                            if (reader.peek() != JsonToken.NULL) {
                                rule.iDeadlineMinutes = reader.nextInt();
                            } else
                                reader.skipValue();
                            break;
                        case deadline_apply_type:
                            if (reader.peek() != JsonToken.NULL) {
                                rule.iDeadlineApplyType = reader.nextInt();
                            } else
                                reader.skipValue();
                            break;
                        case order_lock:
                            if (reader.peek() != JsonToken.NULL) {
                                rule.iOrderLock = reader.nextInt();
                            } else
                                reader.skipValue();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return rule;
    }

    /**
     * Parses transactions given as one object or an array; null returns an empty list without
     * being consumed.
     */
    private static ArrayList<StoreAppTransaction> parseTransaction(JsonReader reader) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        ArrayList<StoreAppTransaction> alTransaction = new ArrayList<>();
        if (isArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                parseTransactionObj(reader, alTransaction);
            }
            reader.endArray();
        } else if (reader.peek() != JsonToken.NULL) {
            parseTransactionObj(reader, alTransaction);
        }
        return alTransaction;
    }

    /**
     * Reads one transaction, including its nested source, destination and invoice objects, whose
     * keys reuse OinJsonTags.Transaction. The transaction is always appended, even when most of
     * its fields failed.
     */
    private static void parseTransactionObj(JsonReader reader, ArrayList<StoreAppTransaction> alTransaction) throws IOException {
        reader.beginObject();
        StoreAppTransaction tran = new StoreAppTransaction();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Transaction enumJsonResponse = Enum.valueOf(OinJsonTags.Transaction.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case name:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strName = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case timestamp:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.cTimeStamp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            } else
                                reader.skipValue();
                            break;
                        case transaction_id:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.id = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case transaction_type:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.eType = EnumTransactionType.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        case transaction_state:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.eState = PaymentState.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        case amount:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.dAmount = reader.nextDouble();
                            } else
                                reader.skipValue();
                            break;
                        case currency:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strCurrency = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case payment_type:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.ePaymentType = EnumPaymentType.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        case payment_subtype:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.ePaymentSubType = EnumPaymentType.parse(reader.nextInt());
                            } else
                                reader.skipValue();
                            break;
                        case display_name:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strDisplayName = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case description:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strDescription = reader.nextString();
                            } else
                                reader.skipValue();
                            break;
                        case payment_info:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strPaymentInfoJson = JsonParserFactory.parseJsonAsString(reader);
                            } else
                                reader.skipValue();
                            break;
                        case extra_info:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strExtraInfoJson = JsonParserFactory.parseJsonAsString(reader);
                            } else
                                reader.skipValue();
                            break;
                        case transaction_result:
                            if (reader.peek() != JsonToken.NULL) {
                                tran.strTransactionResultJson = JsonParserFactory.parseJsonAsString(reader);
                            } else
                                reader.skipValue();
                            break;
                        case pay_rule:
                            if (reader.peek() != JsonToken.NULL) {
                                ArrayList<PayRule> alPayRule = JsonParserFactory.parsePayRule(reader);
                                tran.ilhmPayRule.clear();
                                for (PayRule rule : alPayRule) {
                                    tran.ilhmPayRule.put(rule.strName, rule);
                                }
                            } else
                                reader.skipValue();
                            break;
                        // source and destination use the same six keys and fill matching source or
                        // destination fields; a null object is skipped.
                        case source:
                            if (reader.peek() != JsonToken.NULL) {
                                reader.beginObject();
                                while (reader.peek() != JsonToken.END_OBJECT) {
                                    try {
                                        OinJsonTags.Transaction subsubEnumJsonResponse = Enum.valueOf(OinJsonTags.Transaction.class, reader.nextName());
                                        switch (subsubEnumJsonResponse) {
                                            case type:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.iSourceType = reader.nextInt();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case id:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strSourceId = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case confirm:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.iSourceConfirm = reader.nextInt();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case confirm_amount:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.dSourceConfirmAmount = reader.nextDouble();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case confirm_timestamp:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.cSourceConfirmTimestamp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case remarks:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strSourceRemarks = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;

                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    } catch (Exception e) {
                                        if (reader.peek() != JsonToken.NAME) {
                                            reader.skipValue();
                                        }
                                    }
                                }
                                reader.endObject();
                            } else
                                reader.skipValue();
                            break;
                        case destination:
                            if (reader.peek() != JsonToken.NULL) {
                                reader.beginObject();
                                while (reader.peek() != JsonToken.END_OBJECT) {
                                    try {
                                        OinJsonTags.Transaction subsubEnumJsonResponse = Enum.valueOf(OinJsonTags.Transaction.class, reader.nextName());
                                        switch (subsubEnumJsonResponse) {
                                            case type:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.iDestinationType = reader.nextInt();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case id:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strDestinationId = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case confirm:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.iDestinationConfirm = reader.nextInt();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case confirm_amount:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.dDestinationConfirmAmount = reader.nextDouble();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case confirm_timestamp:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.cDestinationConfirmTimestamp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case remarks:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strDestinationRemarks = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;

                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    } catch (Exception e) {
                                        if (reader.peek() != JsonToken.NAME) {
                                            reader.skipValue();
                                        }
                                    }
                                }
                                reader.endObject();
                            } else
                                reader.skipValue();
                            break;
                        // Invoice keys id, carrier, info and vat; info is kept as rebuilt JSON
                        // text.
                        case invoice:
                            if (reader.peek() != JsonToken.NULL) {
                                reader.beginObject();
                                while (reader.peek() != JsonToken.END_OBJECT) {
                                    try {
                                        OinJsonTags.Transaction subsubEnumJsonResponse = Enum.valueOf(OinJsonTags.Transaction.class, reader.nextName());
                                        switch (subsubEnumJsonResponse) {
                                            case id:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strInvoiceId = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case carrier:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strInvoiceCarrier = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case info:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strInvoiceInfoJson = JsonParserFactory.parseJsonAsString(reader);
                                                } else
                                                    reader.skipValue();
                                                break;
                                            case vat:
                                                if (reader.peek() != JsonToken.NULL) {
                                                    tran.strInvoiceVatId = reader.nextString();
                                                } else
                                                    reader.skipValue();
                                                break;
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    } catch (Exception e) {
                                        if (reader.peek() != JsonToken.NAME) {
                                            reader.skipValue();
                                        }
                                    }
                                }
                                reader.endObject();
                            } else
                                reader.skipValue();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        alTransaction.add(tran);

    }

    /**
     * Rebuilds the JSON text of the value at the reader's position while consuming it, so the
     * caller stays aligned. Depth counting stops after the token that brings the level back to 0.
     * Example: {"a":1,"b":[2.5]} is read as tokens and written back as {"a":1,"b":[2.5]}.
     */
    private static String parseJsonAsString(JsonReader reader) {
        StringBuilder sbJson = new StringBuilder();
        // lastToken remembers the previous token to decide where commas go; it is updated only
        // while inside a container.
        JsonToken lastToken = JsonToken.NULL;
        JsonToken tempToken = JsonToken.NULL;
        int iLevel = 0;
        try {
            while (true) {
                tempToken = reader.peek();
                switch (tempToken) {
                    case BEGIN_ARRAY:
                        reader.beginArray();
                        iLevel++;
                        // A nested container gets a comma only when it follows a closed sibling
                        // container; after a name or an opening bracket none is needed.
                        if (lastToken == JsonToken.END_ARRAY || lastToken == JsonToken.END_OBJECT) {
                            sbJson.append(",");
                        }
                        sbJson.append("[");
                        break;
                    case END_ARRAY:
                        reader.endArray();
                        iLevel--;
                        sbJson.append("]");
                        break;
                    case BEGIN_OBJECT:
                        reader.beginObject();
                        iLevel++;
                        if (lastToken == JsonToken.END_ARRAY || lastToken == JsonToken.END_OBJECT) {
                            sbJson.append(",");
                        }
                        sbJson.append("{");
                        break;
                    case END_OBJECT:
                        reader.endObject();
                        iLevel--;
                        sbJson.append("}");
                        break;
                    case NAME:
                        // Every name except the first one in its object is preceded by a comma.
                        if (lastToken != JsonToken.BEGIN_ARRAY && lastToken != JsonToken.BEGIN_OBJECT) {
                            sbJson.append(",");
                        }
                        sbJson.append("\"").append(reader.nextName()).append("\"").append(":");
                        break;
                    case NUMBER:
                        // Numbers are read as doubles and whole values are printed without a
                        // fraction. Example: 3.0 prints 3 and 2.5 prints 2.5. Whole values outside
                        // the int range are cut to it by intValue.
                        Double dValue = reader.nextDouble();
                        if (dValue % 1.0 == 0) {
                            sbJson.append(dValue.intValue());
                        } else {
                            sbJson.append(dValue);
                        }
                        break;
                    case BOOLEAN:
                        sbJson.append(reader.nextBoolean());
                        break;
                    case STRING:
                        sbJson.append("\"").append(reader.nextString()).append("\"");
                        break;
                    case NULL:
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
                // A top-level primitive ends the loop after one token, since the level never rises
                // above 0.
                if (iLevel <= 0)
                    break;
                if (iLevel > 0)
                    lastToken = tempToken;
            }
        } catch (Exception e) {
            if (BuildConfigWrapper.inDebug()) e.printStackTrace();
        }
        return sbJson.toString();
    }

    /**
     * Returns the value of _key in the JSON object text, or "" when the text does not parse or the
     * key is absent; optString turns non-string values into their text form.
     */
    public static String getValueFromJsonString(String _json, String _key) {
        String strValue = "";
        try {
            JSONObject jsonAppPayInfo = new JSONObject(_json);
            strValue = jsonAppPayInfo.optString(_key, "");
        } catch (Exception e) {
            if (BuildConfigWrapper.inDebug()) e.printStackTrace();
        }
        return strValue;
    }

    /**
     * Parses ci_test as one object or an array; each valid object replaces
     * oinJsonResonse.ciTestCmd, so the last valid command wins.
     */
    private static void parseCITest(JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);

        if (isArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                parseCITestObj(reader, oinJsonResonse);
            }
            reader.endArray();
        } else {
            parseCITestObj(reader, oinJsonResonse);
        }
    }

    /**
     * Reads one test command: the command, a SIP destination from a nested object, parameters
     * appended in key order, and an order-list filter; keys are matched by position in
     * OinJsonTags.CITest. The command is stored only when it parsed to something other than NONE.
     */
    private static void parseCITestObj(JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        reader.beginObject();
        CITestCmd ciTestCmd = new CITestCmd();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.CITest enumJsonResponse = Enum.valueOf(OinJsonTags.CITest.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.CITest
                    switch (enumJsonResponse.ordinal()) {
                        case 4:
                            ciTestCmd.eCmd = EnumCICmd.parse(reader.nextString());
                            break;
                        case 1:
                            // Only the s key of this nested object is used; others are skipped.
                            reader.beginObject();
                            while (reader.peek() != JsonToken.END_OBJECT) {
                                OinJsonTags.CITest subEnumJsonResponse = Enum.valueOf(OinJsonTags.CITest.class, reader.nextName());
                                switch (subEnumJsonResponse) {
                                    case s:
                                        ciTestCmd.strSIPDestination = reader.nextString();
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            }
                            reader.endObject();
                            break;
                        // Each of these positions appends one string, in the order the keys
                        // appear.
                        case 6:
                        case 7:
                            ciTestCmd.alParam.add(reader.nextString());
                            break;
                        case 5:
                            // Accepts one string or an array of strings; empty strings are
                            // dropped.
                            boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                            if (isArray) {
                                reader.beginArray();
                            }
                            while (reader.peek() == JsonToken.STRING) {
                                String strValue = reader.nextString();
                                if (strValue.length() > 0) {
                                    ciTestCmd.alParam.add(strValue);
                                }
                            }
                            if (isArray) {
                                reader.endArray();
                            }
                            break;
                        case 8:
                            ciTestCmd.eOrderListFilter = EnumBookingStatusFilter.parse(reader.nextString());
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else
                    reader.skipValue();
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        if (ciTestCmd.eCmd != EnumCICmd.NONE) {
            oinJsonResonse.ciTestCmd = ciTestCmd;
        }
    }

    /**
     * Parses user_main entries, one object or an array, and appends those with a positive server
     * id.
     */
    private static void parseUserMain(JsonReader reader, ArrayList<StoreAppGeneralUserInfo> alUserInfo) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        if (isArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                StoreAppGeneralUserInfo user = parseUserMainObj(reader);
                if (user != null)
                    alUserInfo.add(user);
            }
            reader.endArray();
        } else if (reader.peek() != JsonToken.NULL) {
            StoreAppGeneralUserInfo user = parseUserMainObj(reader);
            if (user != null)
                alUserInfo.add(user);
        }

    }

    /**
     * Reads one user_main object. Contacts collect in alContactMethod, the name falls back to last
     * plus first name, and social login fields set strAccount to the account type's name joined to
     * the id by four backticks. Returns null when user_main_id is missing or not positive.
     */
    private static StoreAppGeneralUserInfo parseUserMainObj(JsonReader reader) throws IOException {
        StoreAppGeneralUserInfo info = new StoreAppGeneralUserInfo();
        reader.beginObject();
        // First and last name are kept aside and used only if no fullname arrives.
        String strFirstName = "";
        String strLastName = "";
        String strSocialId = "";
        int iSocialType = -1;
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.UserMain enumJsonResponse = Enum.valueOf(OinJsonTags.UserMain.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case user_main_id:
                            info.iServerDbId = reader.nextInt();
                            break;
                        case first_name:
                            strFirstName = reader.nextString();
                            break;
                        case last_name:
                            strLastName = reader.nextString();
                            break;
                        case fullname:
                            info.strName = reader.nextString();
                            break;
                        case birthday:
                            info.cBirthday = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            break;
                        case icon_image:
                            info.strIconUrl = reader.nextString();
                            break;
                        case gender:
                            info.eGender = EnumGender.parse(reader.nextString());
                            break;
                        case email:
                            ContactMethod tempMethodEmail = new ContactMethod(EnumContactMethod.EMAIL, reader.nextString());
                            if (tempMethodEmail.param1.length() > 0)
                                info.alContactMethod.add(tempMethodEmail);
                            break;
                        case mobile:
                            String strTempNumber = reader.nextString();
                            ContactMethod tempNumber = null;
                            for (ContactMethod cmTemp : info.alContactMethod) {
                                if (cmTemp.eType == EnumContactMethod.MOBILE) {
                                    if (cmTemp.param1.equalsIgnoreCase(strTempNumber)) {
                                        tempNumber = cmTemp;
                                        break;
                                    }
                                }
                            }
                            if (tempNumber == null) {
                                tempNumber =
                                        new ContactMethod(EnumContactMethod.MOBILE, strTempNumber);
                                if (strTempNumber.length() > 0)
                                    info.alContactMethod.add(tempNumber);
                            }
                            break;
                        // A non-empty facebook_id sets strAccount and the login type directly; a
                        // social_id of types 1 to 4 replaces them afterwards.
                        case facebook_id:
                            String strFacebookId = reader.nextString();
                            if (strFacebookId.length() > 0) {
                                info.strAccount = EnumAccountType.FACEBOOK.name() + "````" + strFacebookId;
                                info.eAccountLoginType = EnumAccountType.FACEBOOK;
                            }
                            break;
                        case messenger_id:
                            ContactMethod tempMethodFB = new ContactMethod(EnumContactMethod.MESSENGER, reader.nextString());
                            if (tempMethodFB.param1.length() > 0)
                                info.alContactMethod.add(tempMethodFB);
                            break;
                        // social_id and social_type are combined only after the object is read, so
                        // their order does not matter.
                        case social_id:
                            strSocialId = reader.nextString();
                            break;
                        case social_type:
                            iSocialType = reader.nextInt();
                            break;
                        // Only contact methods already in the list are marked, so the email key
                        // must come before is_email_verified; EMAIL and GMAIL entries both count.
                        case is_email_verified:
                            boolean bVerified = (Integer.valueOf(reader.nextInt()) == 1);
                            if (bVerified) {
                                for (ContactMethod cmTemp : info.alContactMethod) {
                                    if (cmTemp.eType == EnumContactMethod.EMAIL || cmTemp.eType == EnumContactMethod.GMAIL) {
                                        cmTemp.eVerified = EnumYesNo.YES;
                                    }
                                }
                            }
                            break;
                        // Each comma-separated number marks the matching MOBILE entry verified, or
                        // appends a new verified one; an empty piece creates an entry that is
                        // never added.
                        case verify_mobile_arr:
                            String strMobileArr = reader.nextString();
                            for (String strTempNum : strMobileArr.split(",")) {
                                ContactMethod methodTemp = null;
                                for (ContactMethod cmTemp : info.alContactMethod) {
                                    if (cmTemp.eType == EnumContactMethod.MOBILE) {
                                        if (cmTemp.param1.equalsIgnoreCase(strTempNum)) {
                                            methodTemp = cmTemp;
                                            break;
                                        }
                                    }
                                }
                                if (methodTemp == null) {
                                    methodTemp =
                                            new ContactMethod(EnumContactMethod.MOBILE, strTempNum);
                                    if (strTempNum.length() > 0)
                                        info.alContactMethod.add(methodTemp);
                                }
                                methodTemp.eVerified = EnumYesNo.YES;
                            }
                            break;
                        case title:
                            info.strTitle = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else
                    reader.skipValue();
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        // Names are joined without a space. Example: last name "AB" and first name "CD" give
        // "ABCD".
        if (info.strName.length() == 0) {
            info.strName = strLastName + strFirstName;
        }
        // Types 1 to 4 are handled here; type 0 or any other code leaves the account unchanged.
        if (iSocialType > -1 && strSocialId.length() > 0) {
            if (iSocialType == 1) {
                info.strAccount = EnumAccountType.GMAIL.name() + "````" + strSocialId;
                info.eAccountLoginType = EnumAccountType.GMAIL;
            } else if (iSocialType == 2) {
                info.strAccount = EnumAccountType.MOBILE.name() + "````" + strSocialId;
                info.eAccountLoginType = EnumAccountType.MOBILE;
            } else if (iSocialType == 3) {
                info.strAccount = EnumAccountType.LINE.name() + "````" + strSocialId;
                info.eAccountLoginType = EnumAccountType.LINE;
            } else if (iSocialType == 4) {
                info.strAccount = EnumAccountType.APPLE.name() + "````" + strSocialId;
                info.eAccountLoginType = EnumAccountType.APPLE;
            }
        }

        // Users without a positive server id are discarded.
        if (info.iServerDbId > 0)
            return info;
        else
            return null;
    }

    /**
     * Parses glist guests, one object or an array; guests without an id come back null and are
     * left out.
     */
    private static void parseGList(JsonReader reader, ArrayList<StoreAppGeneralUserInfo> alUserInfo) throws IOException {
        boolean isArray = (reader.peek() == JsonToken.BEGIN_ARRAY);
        if (isArray) {
            reader.beginArray();
            while (reader.peek() != JsonToken.END_ARRAY) {
                StoreAppGeneralUserInfo user = parseGlistObj(reader);
                if (user != null)
                    alUserInfo.add(user);
            }
            reader.endArray();
        } else if (reader.peek() != JsonToken.NULL) {
            StoreAppGeneralUserInfo user = parseGlistObj(reader);
            if (user != null)
                alUserInfo.add(user);
        }

    }

    /**
     * Reads one guest of a group order, typed GUEST: name, contacts, remarks, gender, title and
     * join state. The order phone becomes an ORDER_PHONE contact appended after all others.
     * Returns null unless a positive user id was read.
     */
    private static StoreAppGeneralUserInfo parseGlistObj(JsonReader reader) throws IOException {
        StoreAppGeneralUserInfo info = new StoreAppGeneralUserInfo();
        info.eType = EnumContactType.GUEST;
        // Nothing in the payload changes this, and guest_phone_verified is consumed only by the
        // recovery path, so the order phone is stored as not verified.
        EnumYesNo eOrderPhoneVerified = EnumYesNo.NO;
        reader.beginObject();
        String strOrderPhone = "";
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Order enumJsonResponse = Enum.valueOf(OinJsonTags.Order.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case guest_user_id:
                            info.iServerDbId = reader.nextInt();
                            info.iUserMainId = info.iServerDbId;
                            break;
                        case guest_nick_name:
                            info.strName = reader.nextString();
                            break;
                        case guest_phone_number:
                            strOrderPhone = reader.nextString();
                            break;
                        case guest_phone_verified:
                            break;
                        case guest_phone_verified_arr:
                            String strMobileArr = reader.nextString();
                            for (String strTempNum : strMobileArr.split(",")) {
                                if (strTempNum.length() > 0) {
                                    ContactMethod methodTemp = null;
                                    for (int i = 0; i < info.alContactMethod.size(); i++) {
                                        ContactMethod cmTemp = info.alContactMethod.get(i);
                                        if (cmTemp.eType == EnumContactMethod.MOBILE && cmTemp.param1.equalsIgnoreCase(strTempNum)) {
                                            methodTemp = cmTemp;
                                            break;
                                        }
                                    }
                                    if (methodTemp == null) {
                                        methodTemp =
                                                new ContactMethod(EnumContactMethod.MOBILE, strTempNum);
                                        info.alContactMethod.add(methodTemp);
                                    }
                                    methodTemp.eVerified = EnumYesNo.YES;
                                }
                            }
                            break;
                        case guest_email:
                            ContactMethod tempMethodEmail = new ContactMethod(EnumContactMethod.EMAIL, reader.nextString());
                            if (tempMethodEmail.param1.length() > 0)
                                info.alContactMethod.add(tempMethodEmail);
                            break;
                        case guest_order_remarks:
                            info.strRemarks = reader.nextString();
                            break;
                        case guest_gender:
                            info.eGender = EnumGender.parse(reader.nextString());
                            break;
                        // Join state 1 marks the guest Canceled and 2 Reserved; other codes keep
                        // the default state.
                        case guest_join_state:
                            int iJoinState = reader.nextInt();
                            if (iJoinState == 1) {
                                info.orderState = OrderState.Canceled;
                            } else if (iJoinState == 2) {
                                info.orderState = OrderState.Reserved;
                            }
                            break;
                        case guest_title:
                            info.strTitle = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else
                    reader.skipValue();
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        if (strOrderPhone.length() > 0) {
            ContactMethod temp = new ContactMethod(EnumContactMethod.ORDER_PHONE, strOrderPhone);
            temp.eVerified = eOrderPhoneVerified;
            info.alContactMethod.add(temp);
        }
        if (info.iServerDbId > 0 || info.iUserMainId > 0)
            return info;
        else
            return null;
    }

    /**
     * Reads noti_counter; only deposit_request is stored on the order.
     */
    private static void parseNotiCounter(JsonReader reader, StoreAppOrder pStoreAppOrder) throws IOException {
        // A value that is not an object is left unread; the caller's next nextName then fails and
        // its catch skips it.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return;
        }
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.Order enumJsonResponse = Enum.valueOf(OinJsonTags.Order.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case deposit_request:
                            pStoreAppOrder.iDepositRequestNotiCounter = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else
                    reader.skipValue();
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Public parser for a map of groups to tables with timestamps. table is cleared and refilled,
     * dropping entries whose time is not after one month before the server-corrected now. A
     * non-object value or a null table returns without consuming anything.
     */
    public static void ParseTableGroup(JsonReader reader, HashMap<String, HashMap<String, Calendar>> table) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return;
        }
        // Expiry limit is now minus one calendar month. Example: at 10 May 12:00 the limit is 10
        // April 12:00, and a table stamped 9 April is dropped.
        Calendar cExpire = StoreAppUtils.getSIPServerCorrectedNow();
        cExpire.add(Calendar.MONTH, -1);

        if (table == null)
            return;
        else
            table.clear();

        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                String strTemp = reader.nextName();
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    // Repeated group names share one inner map, so their tables merge and a
                    // repeated table id keeps the last time.
                    HashMap<String, Calendar> tempMap = table.get(strTemp);
                    if (tempMap == null) {
                        tempMap = new HashMap<>();
                        table.put(strTemp, tempMap);
                    }

                    while (reader.peek() != JsonToken.END_OBJECT) {
                        try {
                            String strTableId = reader.nextName();
                            if (reader.peek() == JsonToken.STRING) {
                                Calendar cTemp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                // Unparseable timestamps, which come back null, and old ones are
                                // skipped.
                                if (cTemp != null && cTemp.after(cExpire))
                                    tempMap.put(strTableId, cTemp);
                            } else {
                                reader.skipValue();
                            }
                        } catch (Exception e) {
                            if (reader.peek() != JsonToken.NAME) {
                                reader.skipValue();
                            }
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return;
    }

    /**
     * Maps the coin status word to a code, ignoring case: green 1, yellow 2, red 3, disabled 4.
     * Other words leave iCoinStatus unchanged.
     */
    private static void parseCoinStatus(JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return;
        }
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.B15 enumJsonResponse = Enum.valueOf(OinJsonTags.B15.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case status:
                            String strCoinStatus = reader.nextString();
                            if (strCoinStatus.equalsIgnoreCase("green"))
                                oinJsonResonse.iCoinStatus = 1;
                            if (strCoinStatus.equalsIgnoreCase("yellow"))
                                oinJsonResonse.iCoinStatus = 2;
                            if (strCoinStatus.equalsIgnoreCase("red"))
                                oinJsonResonse.iCoinStatus = 3;
                            if (strCoinStatus.equalsIgnoreCase("disabled"))
                                oinJsonResonse.iCoinStatus = 4;
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Public parser for operator info into userInfo.ilhmOps. The list key, matched by position in
     * OinJsonTags.AssociateSignOn, replaces the map's contents with operators keyed by uid;
     * entries without a uid are left out, and a repeated uid keeps the last. Returns without
     * reading anything when the value is not an object or userInfo is null.
     */
    public static void ParseAsoInfoObj(JsonReader reader, StoreAppGeneralUserInfo userInfo) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_OBJECT || userInfo == null)
            return;

        reader.beginObject();

        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.AssociateSignOn enumJsonResponse = Enum.valueOf(OinJsonTags.AssociateSignOn.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    // keys are matched by their position in OinJsonTags.AssociateSignOn
                    switch (enumJsonResponse.ordinal()) {
                        case 1:
                            boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                            // Cleared before reading, so a list that is present always replaces
                            // the old operators, even if it ends up empty.
                            userInfo.ilhmOps.clear();
                            if (isArray) {
                                reader.beginArray();
                                while (reader.peek() != JsonToken.END_ARRAY) {
                                    StoreAppGeneralUserInfo user = JsonParserFactory.parseAsoInfo(reader);
                                    if (user != null)
                                        if (user.strUid.length() > 0)
                                            userInfo.ilhmOps.put(user.strUid, user);
                                }
                                reader.endArray();
                            } else if (reader.peek() != JsonToken.NULL) {
                                StoreAppGeneralUserInfo user = JsonParserFactory.parseAsoInfo(reader);
                                if (user != null)
                                    if (user.strUid.length() > 0)
                                        userInfo.ilhmOps.put(user.strUid, user);
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }

        }
        reader.endObject();
    }

    /**
     * Reads one operator: uid, name, password, background colour and last login time. A value that
     * is not an object gives an empty info without being consumed.
     */
    private static StoreAppGeneralUserInfo parseAsoInfo(JsonReader reader) throws IOException {
        StoreAppGeneralUserInfo info = new StoreAppGeneralUserInfo();
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            return info;
        }
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            try {
                OinJsonTags.AssociateSignOn enumJsonResponse = Enum.valueOf(OinJsonTags.AssociateSignOn.class, reader.nextName());
                if (reader.peek() != JsonToken.NULL) {
                    switch (enumJsonResponse) {
                        case id:
                            info.strUid = reader.nextString();
                            break;
                        case name:
                            info.strName = reader.nextString();
                            break;
                        case password:
                            info.strAsoPassword = reader.nextString();
                            break;
                        case bgcolor:
                            info.iAsoBgColor = reader.nextInt();
                            break;
                        case lastlogin:
                            info.cLastAso = StoreAppUtils.getCalendarFromStr(reader.nextString());
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                if (reader.peek() != JsonToken.NAME) {
                    reader.skipValue();
                }
            }

        }
        reader.endObject();
        return info;
    }

    /**
     * Reads the store's restaurant_code from its nested object; any failure, including a
     * non-object value, skips the value.
     */
    private static void parseEats365Info(JsonReader reader, StoreAppCustomInfo storeAppCustomInfo) throws IOException {
        try {
            reader.beginObject();

            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.Eats365 enumJsonResponse = Enum.valueOf(OinJsonTags.Eats365.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            case restaurant_code:
                                if (reader.peek() != JsonToken.NULL)
                                    storeAppCustomInfo.strEats365RestaurantCode = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (Exception e) {
            if (reader.peek() != JsonToken.NAME) {
                reader.skipValue();
            }
        }
    }

    /**
     * Reads restaurant_code and reference_id for an order from the same kind of nested object,
     * with the same failure handling.
     */
    private static void parseEats365Info(JsonReader reader, StoreAppOrder order) throws IOException {
        try {
            reader.beginObject();

            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.Eats365 enumJsonResponse = Enum.valueOf(OinJsonTags.Eats365.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        switch (enumJsonResponse) {
                            case restaurant_code:
                                if (reader.peek() != JsonToken.NULL)
                                    order.strEats365RestaurantCode = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            case reference_id:
                                if (reader.peek() != JsonToken.NULL)
                                    order.strEats365ReferenceId = reader.nextString();
                                else
                                    reader.skipValue();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (Exception e) {
            if (reader.peek() != JsonToken.NAME) {
                reader.skipValue();
            }
        }
    }

    /**
     * Parses storeinfo_update into a new StoreInfoUpdate that replaces any earlier one: a list of
     * ids and a timestamp, matched by position in OinJsonTags.StoreinfoUpdate.
     */
    private static void parseStoreInfoUpdate(Context context, JsonReader reader, OinJsonResponse oinJsonResonse) throws IOException {
        try {
            reader.beginObject();
            oinJsonResonse.storeInfoUpdate = new StoreInfoUpdate();
            while (reader.peek() != JsonToken.END_OBJECT) {
                try {
                    OinJsonTags.StoreinfoUpdate enumJsonResponse = Enum.valueOf(OinJsonTags.StoreinfoUpdate.class, reader.nextName());
                    if (reader.peek() != JsonToken.NULL) {
                        // keys are matched by their position in OinJsonTags.StoreinfoUpdate
                        switch (enumJsonResponse.ordinal()) {
                            case 0:
                                boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
                                // The id list is cleared first; a single string is accepted as a
                                // list of one.
                                oinJsonResonse.storeInfoUpdate.alStoreInfoUpdateId.clear();
                                if (isArray) {
                                    reader.beginArray();
                                    while (reader.peek() != JsonToken.END_ARRAY) {
                                        String id = reader.nextString();
                                        oinJsonResonse.storeInfoUpdate.alStoreInfoUpdateId.add(id);
                                    }
                                    reader.endArray();
                                } else if (reader.peek() != JsonToken.NULL) {
                                    String id = reader.nextString();
                                    oinJsonResonse.storeInfoUpdate.alStoreInfoUpdateId.add(id);
                                } else {
                                    reader.skipValue();
                                }
                                break;
                            case 1:
                                if (reader.peek() != JsonToken.NULL) {
                                    oinJsonResonse.storeInfoUpdate.timestamp = StoreAppUtils.getCalendarFromStr(reader.nextString());
                                } else
                                    reader.skipValue();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    } else {
                        reader.skipValue();
                    }
                } catch (Exception e) {
                    if (reader.peek() != JsonToken.NAME) {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (Exception e) {
            if (reader.peek() != JsonToken.NAME) {
                reader.skipValue();
            }
        }
    }
}
