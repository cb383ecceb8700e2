/*
 * Keeps one process-wide engine that holds the order being built. It fills that order from store
 * details, recounts its items and shipping from the order-item tables, writes it to the order
 * database and sends a package-local broadcast to push unsent orders. Progress goes to an optional
 * outer Handler as EnumProcessMessages ordinals. A content observer on the current order's row
 * reloads that order on the main looper and passes the change on. A SIP status handler keeps a
 * static registration flag. Callers get the engine through GetInstance, set the outer handler
 * after that, and load or initialise an order before preparing or sending it.
 */
package com.fendevan.storeapp.general.engine;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.DeliverRule;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumDeliverType;
import com.fendevan.storeapp.general.datastructure.EnumOrderBookingType;
import com.fendevan.storeapp.general.datastructure.EnumOwnerRole;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.EnumStoreDataType;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.SIPStatusHandler;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class StoreAppOrderProcessEngine {
    private static final String TAG = "StoreAppOrderProcessEngine";

    /**
     * Static, so every engine shares it. Only sipStatusHandler writes it, and isSipRegistered()
     * reads it.
     */
    private static boolean isSipRegistered = false;

    public static String STRSENDORDER = "___s_e_n_d_o_r_d_e_r";
    public static String STRORDERRESPONSE = "orderresponse";

    public static String STRCDPAYSTATUSUPDATE = "___c_d_p_a_y";

    /**
     * The singleton that GetInstance creates on first use and finalize clears.
     */
    public static StoreAppOrderProcessEngine instance = null;
    private SharedPreferencesSettings mShared = null;
    private StoreAppGeneralUserInfo myInfo;
    private Context context;

    private Context broadcastReceiverContext = null;
    private StoreAppOrder order = null;
    /**
     * Set to READY once the constructor has started both threads, and to LOADING_DATA when
     * SendAmstOrder begins.
     */
    private EnumProcessMessages processState = EnumProcessMessages.NONE;

    /**
     * Created once and registered against the current order's row URI. Every setOrder or
     * initialOrder call unregisters it or registers it again.
     */
    private OrderColumnsContentObserver orderColumnsContentObserver = null;


    private HandlerThread mOrderProcessThread1 = null;
    private HandlerThread mOrderProcessThread2 = null;

    private Handler mWorkHandler = null;
    private Handler mOrderProcessHandler = null;

    /**
     * Receives the ordinals of EnumProcessMessages and the forwarded order-change messages. It may
     * be null, and every send checks for that first.
     */
    private Handler outerHandler = null;

    /**
     * The first call must pass a non-null context because the constructor reads it. Each later
     * call with a context refreshes myInfo from the stored user info and creates the preferences
     * wrapper only once.
     */
    public static StoreAppOrderProcessEngine GetInstance(Context context)
    {
        if(instance == null)
        {
            instance = new StoreAppOrderProcessEngine(context);
        }
        if(context!=null)
        {
            if(instance.mShared == null)
            {
                instance.mShared = new SharedPreferencesSettings(context);
            }
            instance.myInfo = StoreAppUtils.getMyUserInfo(context);
            // Clears any outer handler left by an earlier caller, so callers must call SetHandler
            // after each GetInstance to get notifications.
            instance.SetHandler(null);
        }
        return instance;
    }

    public StoreAppOrderProcessEngine(Context context) {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "StoreAppOrderProcessEngine constructor");
        }
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // caller's activity or service.
        this.context = context.getApplicationContext();

        mOrderProcessThread1 = new HandlerThread("OrderProcessThread1");
        mOrderProcessThread1.start();

        mWorkHandler = new Handler(mOrderProcessThread1.getLooper());

        mOrderProcessThread2 = new HandlerThread("OrderProcessThread2");
        mOrderProcessThread2.start();
        mOrderProcessHandler = new Handler(mOrderProcessThread2.getLooper());
        // The observer's handler runs on the main looper, so order reloads and forwarded messages
        // happen on the UI thread and not on the two worker threads.
        orderColumnsContentObserver = new OrderColumnsContentObserver(new OrderChangeHandler());

        processState = EnumProcessMessages.READY;
    }

    /**
     * Replaces the receiver of progress and change messages. Passing null turns notifications off.
     */
    public void SetHandler(Handler handler)
    {
        mWorkHandler.removeCallbacks(null);
        outerHandler = handler;
    }

    public StoreAppOrder getOrder() {
        return order;
    }

    /**
     * A row URI can exist only for an order that has a database id, so only _id > 0 registers the
     * observer. Any other id unregisters it, which stops refreshes for the old order.
     */
    public void setOrder(StoreAppOrder order) {
        this.order = order;
        if (order._id > 0) {
            context.getApplicationContext().getContentResolver().registerContentObserver(
                    ContentUris.withAppendedId(
                            StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME)
                            , order._id)
                    , false, orderColumnsContentObserver);
        } else {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(orderColumnsContentObserver);
        }
    }

    /**
     * A null or empty id clears the order. Otherwise the order is loaded by id and the observer is
     * registered on its row as long as it has a database id. If the order is not found, the
     * observer is unregistered.
     */
    public void setOrder(String orderid) {
        if (orderid == null || orderid.length() == 0) {
            order = null;
            context.getApplicationContext().getContentResolver().unregisterContentObserver(orderColumnsContentObserver);
        } else {
            order = StoreAppDBUtils.getOrderFromOrderDB(context, orderid, null);
            if (order != null) {
                // A loaded order is always treated as sent by this user. Its sender is replaced
                // with a copy of the stored user info, which keeps the stored profile unchanged.
                order.mOrderFrom = StoreAppUtils.getMyUserInfo(context).clone();
                order.mOrderFrom.eType = EnumContactType.ORDERFROM;
                order.eSyncType = StoreAppOrder.EnumOrderSyncType.ISSUEDBYME;
                if (order._id > 0) {
                    context.getApplicationContext().getContentResolver().registerContentObserver(
                            ContentUris.withAppendedId(
                                    StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME)
                                    , order._id)
                            , false, orderColumnsContentObserver);
                } else {
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(orderColumnsContentObserver);
                }
            } else {
                context.getApplicationContext().getContentResolver().unregisterContentObserver(orderColumnsContentObserver);
            }
        }
    }

    public EnumProcessMessages getProcessState() {
        return processState;
    }

    /**
     * Turns SIP events into the registration flag and into outer messages. SIP_CONFIRMED sends
     * SIP_ACCEPTED. SIP_USERNOTFOUND, SIP_TIMEOUT and SIP_FORBIDDEN send SIP_NOTSENT.
     * SIP_REGISTERED only sets the flag.
     */
    public SIPStatusHandler sipStatusHandler = new SIPStatusHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (BuildConfigWrapper.inDebug()) {
                Log.d(TAG, "sipStatusHandler triggered. what= " + msg.what);
            }

            // If another message with the same code is still queued, this one is skipped. A burst
            // of identical events is therefore acted on only once, by the last one.
            if (!hasMessages(msg.what)) {
                if ((msg.what == SIPEVENT.SIP_CONFIRMED.ordinal()))// success.
                {
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "sipStatusHandler SIP_ACCEPTED.");
                    }

                    isSipRegistered = true;

                    if (outerHandler != null)
                        outerHandler.sendEmptyMessage(EnumProcessMessages.SIP_ACCEPTED.ordinal());
                } else if (msg.what == SIPEVENT.SIP_USERNOTFOUND.ordinal()) // failed to register
                {
                    isSipRegistered = false;

                    if (outerHandler != null)
                        outerHandler.sendEmptyMessage(EnumProcessMessages.SIP_NOTSENT.ordinal());
                } else if ((msg.what == SIPEVENT.SIP_TIMEOUT.ordinal())
                        || (msg.what == SIPEVENT.SIP_FORBIDDEN.ordinal())) // failed to register
                {
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "orderProcessEngine sip failed. SIPEVENT=" + msg.what);
                    }
                    isSipRegistered = false;
                    if (outerHandler != null)
                        outerHandler.sendEmptyMessage(EnumProcessMessages.SIP_NOTSENT.ordinal());

                } else if ((msg.what == SIPEVENT.SIP_REGISTERED.ordinal())) {
                    isSipRegistered = true;
                }
            }
        }
    };

    public static boolean isSipRegistered() {
        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "isSipRegistered=" + isSipRegistered);
        }
        return isSipRegistered;
    }

    /**
     * Builds a new reserved, non-group order from the store's details. It starts with one person
     * and no children or baby seats, needs a receipt, and sends no email. The sender is
     * customFrom, or a copy of the stored user info when customFrom is null.
     */
    public void initialOrder(StoreAppCustomInfo customInfo,
                             StoreAppGeneralUserInfo customFrom, String vipId) {

        Calendar now = StoreAppUtils.getSIPServerCorrectedNow();
        String timestamp = StoreAppUtils.getDateTimeStringDash(now);

        // A null or empty VIP id is replaced by the literal "Oin". That value becomes
        // strProductCode and is also the key for the VIP lookup below.
        if ((vipId == null) || (vipId.length() == 0))
            vipId = "Oin";

        // Stops watching the previous order's row before replacing it. No observer is registered
        // for the new order here, so it gets no refreshes until setOrder is called.
        context.getContentResolver().unregisterContentObserver(orderColumnsContentObserver);
        order = null;
        order = new StoreAppOrder();


        // Uses the first delivery rule's type as the default. A store with no rules falls back to
        // PU.
        if (customInfo.ilhmDeliverRules.size() > 0)
            order.deliverType = customInfo.ilhmDeliverRules.getKeyByIndex(0);
        else
            order.deliverType = EnumDeliverType.PU;

        order.strStoreId = customInfo.getStoreId();
        order.strBrandName = customInfo.strBrandName;
        order.strStoreName = customInfo.strName;
        order.isAGroupBuyOrder = EnumYesNo.NO;
        order.orderState = OrderState.Reserved;
        order.lastOrderState = OrderState.Reserved;
        order.orderType = customInfo.eOrderType;
        order.eOwnerRole = EnumOwnerRole.Master;
        order.needEmail = StoreAppOrder.eEmailSendType.NONE;
        order.storePhoneNumber = customInfo.strPhone;
        order.strSipDestination = customInfo.strSipAccount;

        if (customFrom != null)
            order.mOrderFrom = customFrom;
        else {
            order.mOrderFrom = StoreAppUtils.getMyUserInfo(context).clone();
            order.mOrderFrom.eType = EnumContactType.ORDERFROM;
        }

        order.mReceiver = new StoreAppGeneralUserInfo();
        order.mReceiver.eType = EnumContactType.RECEIVER;
        order.mReceiver.strStoreId = customInfo.getStoreId();
        order.mReceiver.strBrandName = customInfo.strBrandName;
        order.mReceiver.strStoreName = customInfo.strName;


        // The sequence number is the sender's primary SIP account followed by the dashed form of
        // the server-corrected time. The order id comes from this engine's own user info (myInfo),
        // which GetInstance sets.
        order.seqNumber = order.mOrderFrom.getPrimarySipAccount() + timestamp;
        order.mobileOrWeb = StoreAppOrder.MobileOrWEB.M;
        // orderId is copied from parentOrderID just below. The reservation id further down is
        // encoded from orderId, so that line must stay after both assignments.
        order.parentOrderID =
                StoreAppConfig.getOrderID(myInfo.getPrimarySipAccount(), order.mobileOrWeb);
        order.cTimeStamp = now;
        order.orderId = order.parentOrderID;
        order.useCoupon = EnumYesNo.NO;
        order.strProductCode = vipId;
        order.orderRemarks = "";
        order.shippingAddress = order.mOrderFrom.getAddress().getAddress();

        order.needReceipt = EnumYesNo.YES;
        order.receiptName = "";
        order.uidOnReceipt = "";

        order.eStoreType = customInfo.eStoreType;
        order.eStoreDataType = customInfo.eStoreDataType;

        order.strStoreEmailAddr = customInfo.strEmail;
        order.setPromotions(customInfo.alPromotions);

        StoreAppVIPUserInfo vipuserinfo = StoreAppUtils.getVIPUserInfo(vipId);
        if (vipuserinfo != null)
            order.strVipId = vipuserinfo.strVIPId;
        else
            order.strVipId = "";

        order.cOrderCreateDateTime = now;

        //RandomCode
        Random r = new SecureRandom();
        // nextInt(9999) returns 0 to 9998, and %04d pads it to four digits. For example, 42
        // becomes "0042".
        order.modifyCode = String.format("%04d", r.nextInt(9999));

        order.iTotalPeople = 1;
        order.iChild = 0;
        order.iBabySeat = 0;
        // Booking slot length and buffer time come from the store defaults for cDueDate. Nothing
        // in this method sets cDueDate, so the order's default value is used.
        order.iBookingLotTime = customInfo.getStoreDefaultBookingLotTime(order.cDueDate);
        order.iBufferTime = customInfo.getStoreDefaultBufferTime(order.cDueDate);
        order.setTimeZone(customInfo.timeZone);

        order.strBusinessHash = customInfo.strBusinessHash;

        order.strReservationId = StoreAppUtils.ReservationIdEncode(order.orderId);

        order.strContractType = customInfo.strContractType;
    }

    /**
     * Convenience overload with no separate sender and an empty VIP id, which becomes "Oin".
     */
    public void initialOrder(StoreAppCustomInfo customInfo) {
        initialOrder(customInfo, null, "");
    }

    public void initialOrder(StoreAppCustomInfo customInfo, String vipId) {
        initialOrder(customInfo, null, vipId);
    }

    /**
     * Writes the current order through the given context and, when that context is non-null,
     * broadcasts the unsent-order action only to this app's package. It then reports LOAD_DONE.
     * processState is left at LOADING_DATA.
     */
    public void SendAmstOrder(final Context broadCastReceivercontext) {
        processState = EnumProcessMessages.LOADING_DATA;

        if (BuildConfigWrapper.inDebug()) {
            Log.d(TAG, "SendAmstOrder. orderid=" + order.orderId);
        }
        StoreAppDBUtils.insertOrderDB(broadCastReceivercontext, order);
        if (broadCastReceivercontext != null) {
            Intent doInsertOrderItem = new Intent();
            doInsertOrderItem.setPackage(broadCastReceivercontext.getPackageName());
            doInsertOrderItem.setAction("SENDUNSENTORDERINTENTFILTER");
            broadCastReceivercontext.sendBroadcast(doInsertOrderItem);
        }

        if (outerHandler != null) {
            outerHandler.sendEmptyMessage(EnumProcessMessages.LOAD_DONE.ordinal());
        }
    }

    /**
     * Like SendAmstOrder, but uses the engine's application context, leaves processState
     * unchanged, and also reports LOADING_DATA before the write.
     */
    public void SendOrderResponse() {
        if (outerHandler != null) {
            outerHandler.sendEmptyMessage(EnumProcessMessages.LOADING_DATA.ordinal());
        }

        // Stamps the response with the server-corrected time in the order's own time zone before
        // it is written.
        order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow(order.getTimeZone());

        StoreAppDBUtils.insertOrderDB(context, order);
        if (context != null) {
            Intent doInsertOrderItem = new Intent();
            doInsertOrderItem.setPackage(context.getPackageName());
            doInsertOrderItem.setAction("SENDUNSENTORDERINTENTFILTER");
            context.sendBroadcast(doInsertOrderItem);
        }

        if (outerHandler != null) {
            outerHandler.sendEmptyMessage(EnumProcessMessages.LOAD_DONE.ordinal());
        }
    }

    /**
     * Runs before sending. It refreshes the timestamp and sequence number, moves the order to its
     * next state, rebuilds the items and totals, and regroups the stored items by contact into
     * ilhmOrderPackages.
     */
    public void prepareAmstOrder(StoreAppCustomInfo customInfo) {
        order.cTimeStamp = StoreAppUtils.getSIPServerCorrectedNow();

        // Unlike initialOrder, the sequence number here starts with the store's SIP account rather
        // than the sender's.
        order.seqNumber = customInfo.strSipAccount + StoreAppUtils.getDateTimeStringDash(order.cTimeStamp);

        //update the parentordertop status, and totalpeople
        order.lastOrderState = order.orderState;
        // The previous state is saved first, so lastOrderState always holds the state from before
        // this call. A member joining adds itself: with 3 people already ordered, the total
        // becomes 4.
        if (order.eOwnerRole == EnumOwnerRole.Member) {
            order.orderState = OrderState.Join;
            order.iTotalPeople = StoreAppDBUtils.getPeopleOrdered(order.parentOrderID) + 1;
        } else {
            if (order.isAGroupBuyOrder == EnumYesNo.YES) {
                order.orderState = OrderState.GroupBuySent;
                order.iTotalPeople = StoreAppDBUtils.getPeopleOrdered(order.parentOrderID);
            } else {
                // For a master's non-group order, the head count is recounted only when a booking
                // type is set and it is not OnlyBooking. Otherwise it keeps its current value, for
                // example 1 from initialOrder.
                if ((order.eOrderBookingType != null) && (order.eOrderBookingType != EnumOrderBookingType.OnlyBooking)) {
                    order.iTotalPeople = StoreAppDBUtils.getPeopleOrdered(order.parentOrderID);
                }
                // Only stores whose data type is Registered get Requested. Every other store type
                // marks the order Done straight away.
                if (order.eStoreDataType != EnumStoreDataType.Registered)
                    order.orderState = OrderState.Done;
                else
                    order.orderState = OrderState.Requested;
            }
        }

        order.mOrderFrom.orderState = order.orderState;

        // Both table updates for this order and user run before the recount below, so the totals
        // are computed from the rows as these calls leave them.
        StoreAppDBUtils.deleteOrderItem(order.parentOrderID, myInfo._id, EnumYesNo.NO);

        StoreAppDBUtils.MoveShoppingCarToOrdered(order.parentOrderID, myInfo._id, false);

        FillOrderItemAndSubtotalShippingCost(customInfo, order.deliverType);

        // Rebuilds the per-contact groups from scratch. Items stored with contact ids 5, 5 and 7
        // become two lists: 5 with two items and 7 with one.
        order.ilhmOrderPackages.clear();
        Cursor cursor = context.getContentResolver().query(
                StoreAppContentProvider.getDatabaseUri(StoreAppOrderItemTable.TABLENAME)
                , null
                , StoreAppOrderItemTable.eColumns.ORDERID + " =? "
                , new String[]{order.parentOrderID}
                , null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OrderItem orderitem = StoreAppDBUtils.getOrderItemFromCursor(cursor);

                    // Creates a list the first time a contact id is seen, so every item lands in
                    // exactly one list for its contact.
                    ArrayList<OrderItem> list = order.ilhmOrderPackages.get(orderitem.iContactId);
                    if (list == null) {
                        list = new ArrayList<OrderItem>();
                        order.ilhmOrderPackages.put(orderitem.iContactId, list);
                    }
                    list.add(orderitem);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * Rebuilds the order's item list from the merged option rows. With a store and a delivery
     * type, it returns the per-subtype shipping fees for that type's rule. Otherwise it stores the
     * subtotal, calls getShippingCost() without using its result, and returns null.
     */
    public IndexLinkedHashMap<DeliverRule.EnumDeliverSubType, Double> FillOrderItemAndSubtotalShippingCost(StoreAppCustomInfo customInfo, EnumDeliverType selectedType) {
        Cursor sactualorders = StoreAppDBUtils.getOrderItemCursorMergedOptions(order.parentOrderID);

        Double ftotal = 0.0;
        Double fprice = 0.0;
        int count = 0;
        IndexLinkedHashMap<DeliverRule.EnumDeliverSubType, Double> shippingFees = null;
        order.getItems().clear();
        if (sactualorders != null) {
            if (sactualorders.moveToFirst()) {
                // itemCount is the number of merged groups, not the total quantity. Two groups
                // with 5 and 2 units give 2.
                order.itemCount = sactualorders.getCount();
                while (!sactualorders.isAfterLast()) {
                    // The first six columns of the merged row select every stored row for that
                    // group.
                    Cursor cursor = StoreAppDBUtils.getOrderItemCursor(
                            sactualorders.getString(0),
                            sactualorders.getString(1),
                            sactualorders.getString(2),
                            sactualorders.getString(3),
                            sactualorders.getString(4),
                            sactualorders.getString(5)
                    );
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            OrderItem orderItem = StoreAppDBUtils.getOrderItemFromCursor(cursor);
                            // The first row becomes the item that represents the group, and the
                            // count is the sum of ITEM_COUNT over all its rows. Rows with counts 2
                            // and 3 give 5.
                            count = 0;
                            while (!cursor.isAfterLast()) {
                                count += cursor.getInt(StoreAppOrderItemTable.eColumns.ITEM_COUNT.ordinal());
                                cursor.moveToNext();
                            }
                            orderItem.setCount(count);

                            // The line total is unit price times summed count. A price of 4.5 with
                            // a count of 5 gives 22.5, which is added to the running subtotal.
                            fprice = Double.valueOf(orderItem.getPrice());
                            Double itemTotal = fprice * count;

                            orderItem.setTotalNumber(count);
                            orderItem.setTotalPrice(itemTotal);
                            ftotal = ftotal + itemTotal;
                            order.getItems().add(orderItem);
                        }

                        cursor.close();
                    }
                    sactualorders.moveToNext();
                }
            } else {
                order.itemCount = 0;
            }
            sactualorders.close();
        }

        // The subtotal is stored only in the else branch. A caller that passes both arguments gets
        // the fee map back, and the subtotal is not stored.
        if (customInfo != null && selectedType != null) {
            shippingFees = order.getShippingCost(customInfo.ilhmDeliverRules.get(selectedType));
        } else {
            order.setOrderSubTotal(ftotal);
            order.getShippingCost();
        }

        return shippingFees;
    }


    @Override
    protected void finalize() throws Throwable {
        // Interrupts both worker threads and clears the order and the static singleton, so the
        // next GetInstance builds a new engine.
        mOrderProcessThread1.interrupt();
        mOrderProcessThread2.interrupt();
        order = null;
        instance = null;
        super.finalize();
    }

    /**
     * Bound to the main looper. It reloads the current order when its own row changes and passes
     * every change message it acts on to the outer handler.
     */
    private class OrderChangeHandler extends Handler {
        public OrderChangeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Skips this message while a newer change message is still queued, so a burst of row
            // updates causes one reload and one forward.
            if (!hasMessages(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal())) {
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "refresh orderEngine carried order. ");
                }
                if (msg.obj instanceof Uri) {
                    Uri uri = (Uri) msg.obj;
                    if (BuildConfigWrapper.inDebug()) {
                        Log.d(TAG, "refresh orderEngine carried order uri=" + uri);
                    }
                    try {
                        // The URI's last segment is compared with the current order's id, so
                        // changes to rows the observer still watches for an older order leave this
                        // order alone. The reload fills the existing object. A non-numeric segment
                        // throws, and the catch ignores it.
                        if (order != null && (Integer.valueOf(uri.getLastPathSegment()) == order._id))
                            StoreAppDBUtils.getOrderFromOrderDB(context, order.orderId, order);
                    } catch (Exception e) {
                    }

                }
                // The message being handled is still in use and cannot be sent again, so a new one
                // copies its code, URI and data. It is forwarded even when the URI was null or did
                // not match.
                Message uiMessage = Message.obtain();
                uiMessage.copyFrom(msg);
                uiMessage.setData(msg.getData());

                if (outerHandler != null)
                    outerHandler.sendMessage(uiMessage);
            }
        }
    }

    /**
     * Turns database change notifications for the watched order row into ORDERCOLUMNS_CHANGED
     * messages on the given handler.
     */
    private class OrderColumnsContentObserver extends ContentObserver {
        private Handler handler;
        public OrderColumnsContentObserver(Handler handler) {
            // Giving the handler to the superclass makes the platform deliver onChange on that
            // handler's looper, which is the main looper here.
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Older notifications carry no URI, so they are passed on with null. The handler then
            // cannot match a row and only forwards the message.
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "OrderColumnsContentObserver will refresh... selfchange = " + ((selfChange) ? "true" : "false"));
                } else if (BuildConfigWrapper.inDebug()) {
                    Log.d(TAG, "OrderColumnsContentObserver will refresh... selfchange = " + ((selfChange) ? "true" : "false") +
                            "uri = " + uri.toString());
                }
            }
            // The changed URI becomes the message object, and OrderChangeHandler reads its last
            // segment as the row id.
            handler.obtainMessage(EnumProcessMessages.ORDERCOLUMNS_CHANGED.ordinal(), uri).sendToTarget();
        }
    }

}
