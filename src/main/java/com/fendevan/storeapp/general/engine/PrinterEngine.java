/*
 * Finds, remembers and drives receipt printers over TCP/IP, Bluetooth and USB, and reports every
 * state change to the caller's Handler as an EnumBtEngineMsg ordinal in Message.what. All printers
 * live in one map from device-id string to StoreAppPrinterInfo. The shape of the id chooses the
 * transport, and only entries flagged isBoundByApp are saved to shared preferences and used by the
 * worker threads. Callers construct it and call init() to restore saved printers. They then use
 * initBt or startDiscovery to gather candidates, connectDevice to probe each bound printer's
 * command set, and printWaitingSheet or openCashBox to send output on background threads.
 */
package com.fendevan.storeapp.general.engine;

import static android.hardware.usb.UsbConstants.USB_DIR_IN;
import static android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IPrinterCmdSet;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.PrinterCmdSetEscPos;
import com.fendevan.storeapp.general.datastructure.PrinterCmdSetStar;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The public methods and the inner worker threads share ilhmBoundedDevices, outerHandler and
 * threadInterruptHandler directly. The threads read these fields while they run, so a setHandler
 * call made during a run redirects that thread's later messages.
 */
public class PrinterEngine {
    private static final String TAG = "PrinterEngine";
    /**
     * Service UUID handed to createRfcommSocketToServiceRecord by every Bluetooth thread below; it
     * is parsed again with UUID.fromString on each connection.
     */
    final String UUID_BT_SERIAL_PORT = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Every known device, keyed by its id string: USB 'pid/vid', a Bluetooth hardware address, or
     * 'host:port'. It mixes printers the app has bound with devices only seen in a pairing list or
     * a USB scan, and isBoundByApp separates the two. The same StoreAppPrinterInfo object stays
     * under its key for the life of the engine, because addDevice creates one only when the key is
     * absent.
     */
    private IndexLinkedHashMap<String, StoreAppPrinterInfo> ilhmBoundedDevices = new IndexLinkedHashMap<>();

    /**
     * Backing store for the bound-printer list under PK_AL_BOUNDED_PRINTERS; loadBoundDevice reads
     * it once and saveBoundDevice rewrites it in full.
     */
    private SharedPreferencesSettings mShared;
    /**
     * Stays null on hardware with no Bluetooth adapter; isBtEnabled folds that case into
     * 'disabled', and initBt reports it as NOTSUPPORT.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice btDevice;
    private Context context;
    /**
     * Receiver of all status messages. Most sends check it for null, but scanUsbDevice and the USB
     * branch of PrintThread post REQUESTUSBACCESS without a check; a null handler throws there
     * inside their catch blocks.
     */
    private Handler outerHandler;
    /**
     * Timer for the most recent connectDevice call. ConnectThread and PrintThread both clear its
     * pending message when they finish, which disarms whatever timer is stored here at that
     * moment.
     */
    private ThreadInterruptHandler threadInterruptHandler;
    /**
     * Fetched once in the constructor; supplies the attached-device list, permission checks and
     * connections for both USB probing and USB printing.
     */
    private UsbManager usbManager ;

    /**
     * Mutable per-device record. addDevice is the only place that creates one, but the worker
     * threads also write eCmdSet and isConnectionTestPassed on it directly. The same object is
     * sent as msg.obj with DEVICESTATUS, so a receiver that keeps it sees later changes.
     */
    public class StoreAppPrinterInfo{
        public String strName = "";
        public String strDeviceId = "";
        /**
         * Filled in by the status probes and persisted as its ordinal; the USB print path picks
         * its layout from it.
         */
        public EnumPrintCommandSet eCmdSet = EnumPrintCommandSet.NONE;
        /**
         * Only entries with this flag are saved, probed in ConnectThread's loop, and targeted by
         * PrintThread, openCashBox and the hand-held test.
         */
        public boolean isBoundByApp = false;
        /**
         * Set when a status probe recognises the printer's reply. Cleared by removeDevice(), when
         * a probe throws, or when every Bluetooth connect attempt fails. It is not persisted, so
         * restored printers start with false.
         */
        public boolean isConnectionTestPassed = false;
    }


    /**
     * Transport returned by detectInterfaceType from the shape of a device id; the thread switches
     * have no NONE case, so such entries are passed over.
     */
    public enum EnumInterfaceType{
        NONE, TCPIP, BT, USB
            }

    /**
     * Saved to preferences by ordinal, and loadBoundDevice indexes values() with the stored
     * number. Reordering or inserting constants therefore changes which set a stored entry
     * restores to.
     */
    public enum EnumPrintCommandSet{
        NONE, STAR, ESCPOS, ZEBRA
    }

    /**
     * Posted to outerHandler as ordinal() in Message.what, so reordering constants changes the
     * meaning of every message. DEVICESTATUS carries a StoreAppPrinterInfo in obj and
     * REQUESTUSBACCESS carries a UsbDevice. LOADING_DATA from the cashbox and tester threads
     * carries the device name.
     */
    public enum EnumBtEngineMsg {
        NONE,		NOTSUPPORT,		BTINIT,		REQUESTENABLEBT,		REQUESEARCHPERMISSION,		BTDISABLED,		BTENABLED,
        DEVICESTATUS, 		LOADING_DATA, 		LOAD_DONE,		LOAD_FAILED,		REQUESTUSBACCESS	}


    /**
     * Only gathers system services and settings; no device is loaded until init() runs. The
     * handler may be null here and can be replaced later through setHandler.
     */
    public PrinterEngine(Context context, Handler h) {
        this.context = context;
        this.outerHandler = h;
        mShared = new SharedPreferencesSettings(context);
        usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        // BluetoothAdapter.getDefaultAdapter returns null when the hardware has no Bluetooth;
        // every Bluetooth path then sees isBtEnabled() as false.
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Restores the saved printers, and each restored entry posts a DEVICESTATUS message. Later
     * scans reuse these entries because addDevice updates an existing key in place.
     */
    public void init(){
        loadBoundDevice();
        initUsb();
    }

    /**
     * Reports one of three outcomes. With no adapter it posts NOTSUPPORT. With the adapter off it
     * posts BTDISABLED followed by REQUESTENABLEBT. Otherwise the paired devices are merged into
     * the map and getBoundedDevice posts BTENABLED.
     */
    public void initBt(){
        if (this.bluetoothAdapter == null)
        {
            if (outerHandler != null)
            {
                outerHandler.sendEmptyMessage(EnumBtEngineMsg.NOTSUPPORT.ordinal());
            }
        }
        else
        {
            if (isBtEnabled() == false)
            {
                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.BTDISABLED.ordinal());
                }
                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.REQUESTENABLEBT.ordinal());
                }
            }
            else
            {
                getBoundedDevice();
            }
        }
    }

    /**
     * Classifies by shape and checks for '/' first. '1234/5678' is USB. A string that splits on
     * ':' into six parts, as a Bluetooth hardware address does, is BT. 'host:9100' splits into two
     * parts and is TCPIP. Anything else, including an empty string (one part), is NONE.
     */
    private EnumInterfaceType detectInterfaceType(String strDeviceId){
        if (strDeviceId.indexOf("/")>=0)
            return EnumInterfaceType.USB;

        String[] chopup = strDeviceId.split(":");
        if ( chopup.length == 6)
            return EnumInterfaceType.BT;
        else if ( chopup.length == 2)
            return EnumInterfaceType.TCPIP;
        else
            return EnumInterfaceType.NONE;
    }

    public boolean isBtEnabled()
    {
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    /**
     * Each paired device goes through the two-argument addDevice, which records the name but
     * leaves the bound and test flags as they were, so pairing alone never binds a printer.
     * BTENABLED is posted after the loop whether or not any device was paired. An adapter that is
     * off returns before any message.
     */
    public void getBoundedDevice()
    {
        if (isBtEnabled() == false)   return;
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0)
        {
            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceName         = device.getName();
                String deviceHardwareAddress = device.getAddress(); // MAC address
                if (BuildConfigWrapper.inDebug())   Log.d(TAG, "device=" + deviceName + ", " + deviceHardwareAddress);
                addDevice(deviceHardwareAddress, deviceName);
            }
        }

        Message msg = Message.obtain();
        if (msg != null)
        {
            msg.what = EnumBtEngineMsg.BTENABLED.ordinal();
            if (outerHandler != null)
            {
                outerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * False both while Bluetooth is off and when the adapter is not currently discovering.
     */
    public boolean isSearching()
    {
        if (isBtEnabled())
            return bluetoothAdapter.isDiscovering();
        else	return false;
    }

    /**
     * Runs the USB scan synchronously first, so the caller waits through its sleeps and transfer
     * timeouts. Bluetooth discovery starts only if coarse location is granted; otherwise
     * REQUESEARCHPERMISSION is posted and nothing starts. Discovery results arrive as system
     * broadcasts, and this method does not add them to the map.
     */
    public void startDiscovery()
    {
        scanUsbDevice();
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (outerHandler != null)
            {
                outerHandler.sendEmptyMessage(EnumBtEngineMsg.REQUESEARCHPERMISSION.ordinal());
            }
        }
        else
        {
            if (isBtEnabled())
                bluetoothAdapter.startDiscovery();
        }

    }

    /**
     * The worker threads call this before opening an RFCOMM socket. When Bluetooth is off it posts
     * BTDISABLED rather than returning an error.
     */
    public void cancelDiscovery()
    {
        if (isBtEnabled())
            bluetoothAdapter.cancelDiscovery();
        else
        {
            if (outerHandler != null)
            {
                outerHandler.sendEmptyMessage(EnumBtEngineMsg.BTDISABLED.ordinal());
            }
        }
    }

    /**
     * Parses the saved string as comma-separated entries of 'id|ordinal|name'. For example,
     * 'host:9100|2|Front' restores id 'host:9100' with values()[2], which is ESCPOS, and name
     * 'Front', marked bound and untested. An entry with any part count other than three keeps NONE
     * and an empty name but still uses its first part as the id. An empty preference splits into
     * one empty entry, which is skipped.
     */
    private void loadBoundDevice(){
        String strBoundedDevices = mShared.getPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, "");
        List<String> fixedLenghtList = Arrays.asList(strBoundedDevices.split(","));
        for ( String strIndivDevice : fixedLenghtList){
            try {
                String[] chopup = strIndivDevice.split("\\|");
                String strName = "";
                EnumPrintCommandSet eCmdSet = EnumPrintCommandSet.NONE;
                if ( chopup.length == 3 ){
                    eCmdSet = EnumPrintCommandSet.values()[Integer.valueOf(chopup[1])];
                    strName = chopup[2];
                }
                if (chopup[0].length() > 0)
                    addDevice(chopup[0], strName, eCmdSet, EnumYesNo.YES, EnumYesNo.NO);
            }catch(Exception ex){}
        }
    }

    /**
     * Rebuilds the whole preference from the map each time. Only entries with isBoundByApp are
     * written, as id, command-set ordinal and name joined by '|'; for example,
     * 'host:9100|1|Kitchen' stores STAR. Unbinding an entry therefore drops it from storage on the
     * next save.
     */
    private void saveBoundDevice(){
        ArrayList<String> inarray = new ArrayList<>();
        String strDelimiter = "|";
        for ( StoreAppPrinterInfo info : ilhmBoundedDevices.values()){
            if(info.isBoundByApp)
                inarray.add(info.strDeviceId + strDelimiter + info.eCmdSet.ordinal() + strDelimiter + info.strName);
        }
        mShared.setPreferenceValue(SharedPreferencesSettings.PK_AL_BOUNDED_PRINTERS, StoreAppUtils.ArrayListToDelimiterString(inarray));
    }

    /**
     * Convenience overloads: each argument passed as null leaves that field of an existing entry
     * untouched.
     */
    public StoreAppPrinterInfo addDevice(String strDeviceId, String strName){
        return addDevice(strDeviceId, strName, null, null, null);
    }

    public StoreAppPrinterInfo addDevice(String strDeviceId){
        return addDevice(strDeviceId, null, null, null, null);
    }

    public StoreAppPrinterInfo addDevice(String strDeviceId, EnumYesNo enumIsBoundByApp){
        return addDevice(strDeviceId, null, null, enumIsBoundByApp, null);
    }

    public StoreAppPrinterInfo addDevice(String strDeviceId, EnumPrintCommandSet eCmdSet, EnumYesNo enumIsBoundByApp, EnumYesNo enumConnectionTestPassed){
        return addDevice(strDeviceId, null, eCmdSet, enumIsBoundByApp, enumConnectionTestPassed);
    }

    /**
     * Creates the entry the first time an id is seen and otherwise updates it in place, then
     * always posts DEVICESTATUS with the entry. Storage is rewritten only when the bound flag is
     * set to NO or the test flag to YES; setting bound to YES alone changes memory but not
     * preferences. For example, a probe calling (id, ESCPOS, YES, YES) binds the entry, marks it
     * tested and saves once.
     */
    public StoreAppPrinterInfo addDevice(String strDeviceId, String strName, EnumPrintCommandSet eCmdSet, EnumYesNo enumIsBoundByApp, EnumYesNo enumConnectionTestPassed){
        StoreAppPrinterInfo info = ilhmBoundedDevices.get(strDeviceId);
        if (info == null){
            info = new StoreAppPrinterInfo();
            ilhmBoundedDevices.put(strDeviceId, info);
        }
        info.strDeviceId = strDeviceId;

        // A null or empty name never overwrites one learnt earlier. A restored name survives when
        // a scan re-adds the same id without one.
        if (strName != null && strName.length() > 0)
            info.strName = strName;

        if (eCmdSet != null)
            info.eCmdSet = eCmdSet;

        if (enumIsBoundByApp == EnumYesNo.YES)
            info.isBoundByApp = true;
        else if (enumIsBoundByApp == EnumYesNo.NO)
        {
            info.isBoundByApp = false;
            saveBoundDevice();
        }

        if (enumConnectionTestPassed == EnumYesNo.YES)
        {
            info.isConnectionTestPassed = true;
            saveBoundDevice();

        }
        else if (enumConnectionTestPassed == EnumYesNo.NO)
        {
            info.isConnectionTestPassed = false;
        }

        // Every call ends here, including calls from worker threads; sendMessage delivers on the
        // handler's own looper, so the receiver runs on that thread.
        Message msg = Message.obtain();
        if (msg != null)
        {
            msg.what = EnumBtEngineMsg.DEVICESTATUS.ordinal();
            msg.obj = info;
            if (outerHandler != null)
                outerHandler.sendMessage(msg);
        }
        return info;
    }

    /**
     * Starts a ConnectThread, then arms a ten-second ThreadInterruptHandler for it. The previous
     * timer's pending message is removed first, so an older probe thread that is still running is
     * no longer timed out.
     */
    public void connectDevice()
    {
        try
        {
            ConnectThread mConnectThread = new ConnectThread();
            mConnectThread.start();

            if (threadInterruptHandler != null)
            {
                threadInterruptHandler.removeCallbacksAndMessages(null);
            }
            threadInterruptHandler = new ThreadInterruptHandler(mConnectThread);
            threadInterruptHandler.sendEmptyMessageDelayed(0, 10000);
        }
        catch(Exception e)
        {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "connectDevice failed", e);
        }
    }

    public void setHandler(Handler h) {
        outerHandler = h;
    }

    /**
     * Unbinds every known device. Both flags are cleared on each entry, one DEVICESTATUS is posted
     * per entry, and the single save at the end writes an empty list. Entries remain in the map,
     * so later scans still find them.
     */
    public void removeDevice()
    {
        for (StoreAppPrinterInfo info : ilhmBoundedDevices.values())
        {
            info.isBoundByApp = false;        info.isConnectionTestPassed = false;
            Message msg = Message.obtain();
            if (msg != null)
            {
                msg.what = EnumBtEngineMsg.DEVICESTATUS.ordinal();
                msg.obj = info;
                if (outerHandler != null)
                {
                    outerHandler.sendMessage(msg);
                }
            }

        }
        saveBoundDevice();
    }



    /**
     * Unbinds one device and saves; an unknown id does nothing. The connection-test flag keeps its
     * value and no DEVICESTATUS message is posted, unlike the no-argument form.
     */
    public void removeDevice(String strDeviceId)
    {
        StoreAppPrinterInfo info = ilhmBoundedDevices.get(strDeviceId);
        if (info != null){
            info.isBoundByApp = false;
            saveBoundDevice();
        }
    }

    /**
     * Adds every attached USB device to the map under 'productId/vendorId'; for example, product 3
     * and vendor 1155 give '3/1155'. It then probes each device it has permission for. A device
     * that answers the ESCPOS or STAR status query is recorded through addDevice as bound and
     * tested, which saves the list. A device that answers neither stays in the map unbound.
     */
    private void scanUsbDevice(){
        IndexLinkedHashMap<String, UsbDevice> indexHashmap = new IndexLinkedHashMap<String, UsbDevice>();
        indexHashmap.putAll(usbManager.getDeviceList());
        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb device list length=" + indexHashmap.size());

        boolean isUsbAccessRequested = false;
        for (UsbDevice device : indexHashmap.values()){
            try {
                String strDeviceId = device.getProductId() + "/" + device.getVendorId();
                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "found usb pid/vid=" + strDeviceId);
                // The entry is added before the permission check, so devices without access still
                // appear in the map.
                StoreAppPrinterInfo info = addDevice(strDeviceId);
                // Devices without permission are skipped for this scan. outerHandler is not
                // null-checked on this path, so a null handler throws and the catch at the end of
                // the loop body moves on to the next device.
                if (!usbManager.hasPermission(device))
                {
                    // ask for access only once per scan
                    if (isUsbAccessRequested == false)
                    {
                        // The flag resets on every scan, so the request is posted again on each
                        // scan while permission is still missing.
                        isUsbAccessRequested = true;
                        Message msg = Message.obtain();
                        msg.what = EnumBtEngineMsg.REQUESTUSBACCESS.ordinal();
                        msg.obj = device;
                        outerHandler.sendMessage(msg);
                    }
                    continue;
                }

                // Declared outside the interface loop, so bulk endpoints found on one class-2
                // interface carry over into the next. Within an interface, the last bulk endpoint
                // of each direction wins.
                UsbEndpoint endpointIn = null, endpointOut = null;
                for (int i = 0; i < device.getInterfaceCount(); i++){
                    UsbInterface iface = device.getInterface(i);
                    if (BuildConfigWrapper.inDebug())	Log.d(TAG, "found usb device interface class=" + iface.getInterfaceClass());
                    // Interfaces whose class is not 2 are not probed.
                    if ( iface.getInterfaceClass() != 2 )    continue;

                    for (int j = 0; j < iface.getEndpointCount(); j++) {
                        UsbEndpoint endpoint = iface.getEndpoint(j);
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "found usb device interface=" + endpoint.toString() + ", direction=" + endpoint.getDirection() + ", type=" + endpoint.getType());
                        if (endpoint.getDirection() == USB_DIR_IN) {
                            if (endpoint.getType() == USB_ENDPOINT_XFER_BULK)
                                endpointIn = endpoint;
                        } else if (endpoint.getType() == USB_ENDPOINT_XFER_BULK) {
                            endpointOut = endpoint;
                        }
                    }
                    // A probe needs both an OUT endpoint to send the query and an IN endpoint for
                    // the reply.
                    if (endpointIn == null || endpointOut == null)    continue;

                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    // Passing true lets claimInterface detach a kernel driver that holds the
                    // interface. If the claim fails, nothing is sent and the connection is simply
                    // closed.
                    if (connection.claimInterface(iface, true))
                    {
                        // probe with the ESC/POS status command first, then the STAR one
                        IPrinterCmdSet command = new PrinterCmdSetEscPos();
                        command.addGetStatus();
                        // Each command chunk is a separate bulk transfer with a ten-second
                        // timeout; the returned count is only logged.
                        for (ArrayList<Integer> alInteger : command.getData())
                        {
                            byte[] uis = ArrayListIntegerToByteArray(alInteger);
                            int iTransfered = connection.bulkTransfer(endpointOut, uis, uis.length, 10000);
                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb transfered=" + iTransfered);
                        }
                        // The pause gives the printer time to answer before the 500 ms read.
                        // readBuf starts zero-filled, so a read that returns nothing leaves
                        // readBuf[0] at 0 and falls through to the STAR probe.
                        Thread.sleep(100);
                        byte[] readBuf = new byte[30];
                        int iRead = connection.bulkTransfer(endpointIn, readBuf, 30, 500);
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb read=" + iRead);

                        // A first reply byte of 0x16 selects ESCPOS; this comparison does not look
                        // at iRead.
                        if ( readBuf[0] == (byte)0x16 ) {
                            addDevice(info.strDeviceId, EnumPrintCommandSet.ESCPOS, EnumYesNo.YES, EnumYesNo.YES);
                        }
                        else {
                            // The STAR query reuses the same claimed interface and endpoints.
                            IPrinterCmdSet commandStar = new PrinterCmdSetStar();
                            commandStar.addGetStatus();
                            for (ArrayList<Integer> alInteger : commandStar.getData())
                            {
                                byte[] uis = ArrayListIntegerToByteArray(alInteger);
                                int iTransfered = connection.bulkTransfer(endpointOut, uis, uis.length, 10000);
                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb transfered=" + iTransfered);
                            }
                            byte[] readBufStar = new byte[30];
                            Thread.sleep(100);
                            iRead = connection.bulkTransfer(endpointIn, readBufStar, 30, 500);
                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb read=" + iRead);
                            // STAR is accepted only for a reply of exactly 11 bytes whose first
                            // byte is an apostrophe. A 12-byte reply, or an 11-byte one starting
                            // with another byte, leaves the command set and flags as they were.
                            if ( iRead == 11 && readBufStar[0] == (byte)'\'' )
                                addDevice(info.strDeviceId, EnumPrintCommandSet.STAR, EnumYesNo.YES, EnumYesNo.YES);
                        }
                    }
                    // Runs whether or not the claim succeeded; each matching interface opens its
                    // own connection.
                    connection.close();
                    connection.releaseInterface(iface);
                }
            }
            catch (Exception e)
            {
                // Any failure for one device, such as an interrupted sleep or a null handler, is
                // printed and the scan continues with the next device.
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeout guard. A delayed message posted to it runs on the main looper, interrupts the
     * guarded thread and posts LOAD_FAILED. Thread.interrupt only wakes interruptible waits such
     * as Thread.sleep, so a thread blocked elsewhere keeps running and can still post LOAD_DONE
     * afterwards. A finished thread disarms the guard by removing its pending messages.
     */
    private class ThreadInterruptHandler extends Handler
    {
        private Thread thread;

        public ThreadInterruptHandler(Thread thread)
        {
            // Bound to the main looper explicitly, so it can be created on a thread that has no
            // looper of its own.
            super(Looper.getMainLooper());
            this.thread = thread;
        }

        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Any message, whatever its what value, triggers the interrupt.
                thread.interrupt();

                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_FAILED.ordinal());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * Probe thread started by connectDevice. It rescans USB, then for every bound printer opens
     * the transport named by its id and sends the ESCPOS status query. If that reply is not
     * recognised it sends the STAR query, and it records the result with addDevice. It finishes by
     * saving the list, posting LOAD_DONE and disarming the timer.
     */
    private class ConnectThread extends Thread
    {
        private BluetoothSocket mmSocket;
        private BluetoothDevice mmDevice;
        private StoreAppOrder order = null;
        /**
         * isReqBtSent keeps one run from asking more than once to enable Bluetooth when several
         * bound printers use Bluetooth.
         */
        private boolean isReqBtSent = false, isReqUsbSent = false;


        public ConnectThread()
        {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "ConnectThread construct");
        }

        public void run()
        {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "ConnectThread run");
            // LOADING_DATA is posted before any I/O, so it comes before every DEVICESTATUS from
            // this run.
            Message msg = Message.obtain();
            if (msg != null)
            {
                msg.what = EnumBtEngineMsg.LOADING_DATA.ordinal();
                if (outerHandler != null)
                {
                    outerHandler.sendMessage(msg);
                }
            }
            // USB printers are probed by this scan. The switch below has cases only for TCPIP and
            // BT, so a bound USB entry gets no further handling in the loop.
            scanUsbDevice();
            // addDevice calls inside the loop always hit existing keys, so they update entries
            // without changing the map's structure during iteration. scanUsbDevice, which can add
            // keys, runs before the loop starts.
            for (StoreAppPrinterInfo info : ilhmBoundedDevices.values()){
                if ( info.isBoundByApp == false)    continue;
                EnumInterfaceType type = detectInterfaceType(info.strDeviceId);
                int iTryTimes = 0;
                switch (type){
                    case TCPIP:
                        try {
                            // Id 'host:9100' gives address 'host' and port 9100; a non-numeric
                            // port throws NumberFormatException into the catch below.
                            String[] chopup = info.strDeviceId.split(":");
                            String strAddr = chopup[0];
                            int iPort = Integer.valueOf(chopup[1]);
                            int iTransfered = 0;

                            // Connects at once; a refused connection or an unknown host throws
                            // into the catch below.
                            Socket socket = new Socket(strAddr, iPort);
                            IPrinterCmdSet command = new PrinterCmdSetEscPos();
                            command.addGetStatus();
                            BufferedOutputStream printerOutput = new BufferedOutputStream(socket.getOutputStream());
                            for (ArrayList<Integer> ilst : command.getData()){
                                byte[] uis = ArrayListIntegerToByteArray(ilst);
                                printerOutput.write(uis);
                                printerOutput.flush();
                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "tcpip transfered=" + uis.length);
                            }

                            byte[] readBuf = new byte[1024];
                            // read blocks until at least one byte arrives or the peer closes. On
                            // -1, readBuf[0] stays 0 and the STAR probe follows.
                            iTransfered = socket.getInputStream().read(readBuf, 0, 1024);
                            if ( readBuf[0] == (byte)0x16 ) { info.eCmdSet = EnumPrintCommandSet.ESCPOS; addDevice(info.strDeviceId, info.eCmdSet, EnumYesNo.YES, EnumYesNo.YES);}
                            else {
                                IPrinterCmdSet commandStar = new PrinterCmdSetStar();
                                commandStar.addGetStatus();

                                for (ArrayList<Integer> ilst : commandStar.getData()){
                                    byte[] uis = ArrayListIntegerToByteArray(ilst);
                                    printerOutput.write(uis);
                                    printerOutput.flush();
                                    if (BuildConfigWrapper.inDebug())	Log.d(TAG, "tcpip transfered=" + uis.length);
                                }

                                // The second read reuses readBuf, so bytes from the first reply
                                // remain beyond the new data; only the count and the first byte
                                // are checked.
                                Thread.sleep(100);
                                iTransfered = socket.getInputStream().read(readBuf, 0, 1024);
                                // Only an exact 11-byte reply starting with an apostrophe sets
                                // STAR. Any other reply leaves eCmdSet and the test flag
                                // unchanged, and the run still completes normally.
                                if ( iTransfered == 11){
                                    if ( readBuf[0] == (byte)'\'')
                                    { info.eCmdSet = EnumPrintCommandSet.STAR; addDevice(info.strDeviceId, info.eCmdSet, EnumYesNo.YES, EnumYesNo.YES);}

                                }
                            }

                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "tcpip read=" + iTransfered);
                            socket.close();

                        }catch(Exception ex){
                            // Any failure keeps the known command set and bound flag but marks the
                            // test failed. With isBoundByApp true here the call does not save; the
                            // save after the loop covers it.
                            addDevice(info.strDeviceId, info.eCmdSet, info.isBoundByApp?EnumYesNo.YES:EnumYesNo.NO, EnumYesNo.NO);
                            ex.printStackTrace();
                        }
                        break;

                    case BT:
                        try
                        {
                            if(isBtEnabled())
                            {
                                cancelDiscovery();
                                // Get a BluetoothSocket to connect with the given BluetoothDevice.
                                mmDevice = bluetoothAdapter.getRemoteDevice(info.strDeviceId);
                                // getRemoteDevice throws IllegalArgumentException for a malformed
                                // address, which the outer catch records as a failed test.
                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_BT_SERIAL_PORT));
                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.createRfcommSocketToServiceRecord()");
                                // Up to three attempts, each after a 100 ms pause. An IOException
                                // from connect or from the probe retries with the same socket
                                // object, and break leaves iTryTimes below 3 on success.
                                for (iTryTimes = 0; iTryTimes < 3; iTryTimes++)
                                {
                                    Thread.sleep(100);
                                    try
                                    {
                                        // Connect the device through the socket. This will block
                                        // until it succeeds or throws an exception
                                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect()");
                                        mmSocket.connect();
                                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect() ok");

                                        int iTransfered = 0;

                                        IPrinterCmdSet command = new PrinterCmdSetEscPos();

                                        command.addGetStatus();
                                        for (ArrayList<Integer> alInteger : command.getData())
                                        {
                                            iTransfered = sendData(mmSocket, alInteger);
                                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bt transfered=" + iTransfered);
                                        }

                                        Thread.sleep(100);
                                        ArrayList<Integer> al = readData(mmSocket);
                                        // readData returns bytes as signed ints. Comparing with
                                        // 0x16 and with the apostrophe still works because both
                                        // are below 128. An empty reply falls through to the STAR
                                        // probe.
                                        if ( al.size() > 0 && al.get(0) == 0x16 ) { info.eCmdSet = EnumPrintCommandSet.ESCPOS; addDevice(info.strDeviceId, info.eCmdSet, EnumYesNo.YES, EnumYesNo.YES);}
                                        else {
                                            IPrinterCmdSet commandStar = new PrinterCmdSetStar();
                                            commandStar.addGetStatus();
                                            for (ArrayList<Integer> alInteger : commandStar.getData())
                                            {
                                                iTransfered = sendData(mmSocket, alInteger);
                                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bt transfered=" + iTransfered);
                                            }
                                            Thread.sleep(100);
                                            al = readData(mmSocket);
                                            // STAR is accepted only for exactly 11 waiting bytes
                                            // whose first is an apostrophe. readData takes only
                                            // what is already available, so a slower reply counts
                                            // as no reply.
                                            if ( al.size() == 11){
                                                if ( al.get(0) == '\'')
                                                { info.eCmdSet = EnumPrintCommandSet.STAR; addDevice(info.strDeviceId, info.eCmdSet, EnumYesNo.YES, EnumYesNo.YES);}

                                            }
                                        }

                                        // After the command set is decided, another STAR status
                                        // query is sent and its reply is only logged before the
                                        // socket closes.
                                        IPrinterCmdSet commandStar = new PrinterCmdSetStar();
                                        commandStar.addGetStatus();
                                        for (ArrayList<Integer> alInteger : commandStar.getData())
                                        {
                                            iTransfered = sendData(mmSocket, alInteger);
                                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bt transfered=" + iTransfered);
                                        }
                                        ArrayList<Integer> read = readData(mmSocket);
                                        mmSocket.close();
                                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bt readdata=" + read.toString());

                                        break;
                                    }
                                    catch (IOException connectException)
                                    {
                                        connectException.printStackTrace();
                                    }
                                }
                                // All three connects failed. Only the in-memory flag is cleared
                                // and no DEVICESTATUS is posted, unlike the exception path below.
                                if ( iTryTimes >= 3 )
                                {
                                    info.isConnectionTestPassed = false;
                                }
                            }
                            else
                            {
                                // With Bluetooth off, the entry's flags stay as they were and only
                                // the enable request is posted.
                                if (isReqBtSent == false)
                                {
                                    isReqBtSent = true;
                                    if (outerHandler != null)
                                    {
                                        outerHandler.sendEmptyMessage(EnumBtEngineMsg.REQUESTENABLEBT.ordinal());
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Reached for exceptions other than a connect IOException, such as a
                            // bad address or an interrupted sleep. The entry is marked untested
                            // and the socket is closed if one was created.
                            addDevice(info.strDeviceId, info.eCmdSet, info.isBoundByApp?EnumYesNo.YES:EnumYesNo.NO, EnumYesNo.NO);

                            // Unable to connect; close the socket.
                            try
                            {
                                if (mmSocket != null)
                                    mmSocket.close();
                            }
                            catch (IOException closeException)
                            {
                                if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Could not close the client socket", closeException);
                            }
                        }

                }
            }

            // Persists the bound list once more after all probes, even when no addDevice call in
            // this run saved, so the stored command sets match memory.
            saveBoundDevice();

            if (outerHandler != null)
            {
                outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_DONE.ordinal());
            }

            // Cancel timeout
            if (threadInterruptHandler != null)
            {
                // Disarms the timer so it neither interrupts this thread nor posts LOAD_FAILED
                // after LOAD_DONE. It reads the shared field, so the timer removed is the one from
                // the latest connectDevice call.
                threadInterruptHandler.removeCallbacksAndMessages(null);
            }
        }

        public void cancel()
        {
        }
    }

    /**
     * Opens the cash drawer through one Bluetooth printer. It connects with up to three attempts,
     * sends the sendOpenCashbox bytes, reads any waiting reply and closes. openCashBox creates one
     * per bound Bluetooth printer, each with its own timer.
     */
    private class OpenCashboxThread extends Thread
    {
        private BluetoothSocket mmSocket;
        /**
         * Set by openCashBox before start(); run removes its message after posting LOAD_DONE.
         */
        private ThreadInterruptHandler timeoutHandler;
        private BluetoothDevice mmDevice;

        public OpenCashboxThread(BluetoothDevice mmDevice)
        {
            this.mmDevice = mmDevice;
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "ConnectThread construct");
        }

        public void run()
        {
            // This LOADING_DATA carries the device name in obj, unlike ConnectThread's, which
            // carries none.
            Message msg = Message.obtain();
            if (msg != null)
            {
                msg.what = EnumBtEngineMsg.LOADING_DATA.ordinal();
                msg.obj = mmDevice.getName();
                if (outerHandler != null)
                {
                    outerHandler.sendMessage(msg);
                }
            }

            cancelDiscovery();

            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "ConnectThread run");

            try
            {
                // Get a BluetoothSocket to connect with the given BluetoothDevice.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_BT_SERIAL_PORT));
                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.createRfcommSocketToServiceRecord()");

                // After the loop, LOAD_DONE is posted whether or not a connect succeeded. Only an
                // exception outside the retry loop, such as an error creating the socket, skips it
                // and leaves the timer to report LOAD_FAILED.
                int i = 0;
                for (i = 0; i < 3; i++)
                {
                    Thread.sleep(100);
                    try
                    {
                        // Connect the device through the socket. This will block
                        // until it succeeds or throws an exception
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect()");
                        mmSocket.connect();
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect() ok");

                        sendOpenCashbox(mmSocket);
                        readData(mmSocket);

                        mmSocket.close();
                        break;
                    }
                    catch (IOException connectException)
                    {
                        connectException.printStackTrace();
                    }
                }

                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_DONE.ordinal());
                }

                // Cancel timeout
                if (timeoutHandler != null)
                {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                try
                {
                    if (mmSocket != null)
                        mmSocket.close();
                }
                catch (IOException closeException)
                {
                    if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Could not close the client socket", closeException);
                }
            }
        }

        /** Will cancel an in-progress connection, and close the socket */
        public void cancel()
        {
            try
            {
                // Closing the socket from another thread makes a blocked connect() or read in run
                // throw IOException; mmSocket is assigned only in run.
                mmSocket.close();
            }
            catch (IOException e)
            {
                if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Could not close the client socket", e);
            }
        }
    }

    /**
     * Connects to one Bluetooth device, sends a fixed nine-value test sequence and logs whatever
     * reply is already waiting. Like OpenCashboxThread, it retries connect up to three times and
     * then posts LOAD_DONE.
     */
    private class HandHeldThermalPrinterTesterThread extends Thread
    {
        private BluetoothSocket mmSocket;
        private BluetoothDevice mmDevice;

        public HandHeldThermalPrinterTesterThread(BluetoothDevice mmDevice)
        {
            this.mmDevice = mmDevice;
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "ConnectThread construct");
        }

        public void run()
        {
            Message msg = Message.obtain();
            if (msg != null)
            {
                msg.what = EnumBtEngineMsg.LOADING_DATA.ordinal();
                msg.obj = mmDevice.getName();
                if (outerHandler != null)
                {
                    outerHandler.sendMessage(msg);
                }
            }

            cancelDiscovery();

            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "ConnectThread run");

            try
            {
                // Get a BluetoothSocket to connect with the given BluetoothDevice.
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_BT_SERIAL_PORT));
                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.createRfcommSocketToServiceRecord()");

                int i = 0;
                for (i = 0; i < 3; i++)
                {
                    Thread.sleep(100);
                    try
                    {
                        // Connect the device through the socket. This will block
                        // until it succeeds or throws an exception
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect()");
                        mmSocket.connect();
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect() ok");

                        ArrayList<Integer> al = new ArrayList<>();

                        // Values are added as ints, and sendData keeps only the low 8 bits of
                        // each, so the negative entries are also sent as single bytes.
                        al.add(0x55);	al.add(0x55);	al.add(0xFC);	al.add(0x03);	al.add(0x00);	al.add(0x07);	al.add(0xF8);	al.add(-86);	al.add(-86);
                        sendData(mmSocket, al);
                        ArrayList<Integer> read = readData(mmSocket);
                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "HandHeldThermalPrintertest read=" + read.toString());

                        mmSocket.close();
                        break;
                    }
                    catch (IOException connectException)
                    {
                        connectException.printStackTrace();
                    }
                }

                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_DONE.ordinal());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                try
                {
                    if (mmSocket != null)
                        mmSocket.close();
                }
                catch (IOException closeException)
                {
                    if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Could not close the client socket", closeException);
                }
            }
        }

        /** Will cancel an in-progress connection, and close the socket */
        public void cancel()
        {
            try
            {
                mmSocket.close();
            }
            catch (IOException e)
            {
                if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Could not close the client socket", e);
            }
        }
    }

    /**
     * Prints one waiting sheet to every bound printer in turn, with the layout from
     * GenWaitingSheetPattern. TCP/IP printers always get the ESCPOS layout, Bluetooth ones always
     * get the STAR layout, and USB ones get the set recorded in eCmdSet. Each printer gets its own
     * LOADING_DATA followed by LOAD_DONE or LOAD_FAILED, so one sheet can produce several pairs of
     * messages.
     */
    private class PrintThread extends Thread
    {
        private BluetoothSocket mmSocket;
        private boolean isReqBtSent = false, isReqUsbSent = false;
        private StoreAppOrder order;

        public PrintThread(StoreAppOrder order)
        {
            this.order	=	order;
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "PrintThread construct");
        }

        public void run()
        {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "PrintThread run");
            // The try sits inside the loop, so a failure on one printer posts LOAD_FAILED and the
            // next printer is still tried.
            for (StoreAppPrinterInfo info : ilhmBoundedDevices.values()){
                try {
                    if ( info.isBoundByApp == false)    continue;

                    if (outerHandler != null)
                        outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOADING_DATA.ordinal());

                    EnumInterfaceType type = detectInterfaceType(info.strDeviceId);
                    int iTransfered = 0, iTryTimes = 0;
                    switch (type) {

                        case TCPIP: {
                            String[] chopup = info.strDeviceId.split(":");
                            String strAddr = chopup[0];
                            int iPort = Integer.valueOf(chopup[1]);


                            Socket socket = new Socket(strAddr, iPort);
                            BufferedOutputStream printerOutput = new BufferedOutputStream(socket.getOutputStream());

                            // The layout is rebuilt for each printer, so each sheet carries its
                            // own timestamp; each chunk is flushed before the next one.
                            for (ArrayList<Integer> ilst : GenWaitingSheetPattern(EnumPrintCommandSet.ESCPOS, order)){
                                byte[] uis = ArrayListIntegerToByteArray(ilst);
                                printerOutput.write(uis);
                                printerOutput.flush();
                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "tcpip transfered=" + uis.length);
                            }

                            socket.close();

                            break;
                        }

                        case USB:
                            IndexLinkedHashMap<String, UsbDevice> indexHashmap = new IndexLinkedHashMap<String, UsbDevice>();
                            indexHashmap.putAll(usbManager.getDeviceList());
                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb device list length=" + indexHashmap.size());

                            for (UsbDevice device : indexHashmap.values()){
                                int i =0;
                                // Matches the attached device by the same 'productId/vendorId'
                                // string that scanUsbDevice builds; non-matching devices are
                                // skipped.
                                if (!info.strDeviceId.equals(device.getProductId() + "/" + device.getVendorId()))    continue;
                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "found usb pid/vid=" + device.getProductId() + "/" + device.getVendorId());
                                if (usbManager.hasPermission(device))
                                {
                                    for ( i = 0; i < device.getInterfaceCount(); i ++){
                                        UsbInterface iface = device.getInterface(i);
                                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "found usb device interface class=" + iface.getInterfaceClass());

                                        if ( iface.getInterfaceClass() == 2 ){
                                            for(int j=0;j<iface.getEndpointCount();j++) {
                                                UsbEndpoint endpoint=iface.getEndpoint(j);
                                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "found usb device interface=" + endpoint.toString());
                                                if(endpoint.getDirection() == USB_DIR_IN){  //接收数据
                                                    if(endpoint.getType() == USB_ENDPOINT_XFER_BULK){  //传输类型，批量传输、控制传输、不完整传输、中断传输等 }
                                                    }
                                                }else{   //发送数据
                                                    if(endpoint.getType() == USB_ENDPOINT_XFER_BULK){ //传输类型，说明同上
                                                        // Every bulk OUT endpoint on every class-2 interface
                                                        // receives the full layout over its own connection.
                                                        UsbDeviceConnection connection = usbManager.openDevice(device);
                                                        //iface为设备支持的接口
                                                        connection.claimInterface(iface,true);

                                                        //以10000ms的超时发送数据
                                                        for (ArrayList<Integer> alInteger : GenWaitingSheetPattern(info.eCmdSet, order))
                                                        {
                                                            byte[] uis = ArrayListIntegerToByteArray(alInteger);
                                                            iTransfered = connection.bulkTransfer(endpoint, uis,uis.length, 10000);
                                                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "usb transfered=" + iTransfered);
                                                        }
                                                        connection.close();
                                                        connection.releaseInterface(iface);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                                else
                                {
                                    // Posted for each matching device without permission, and
                                    // nothing is printed to it. outerHandler is used unchecked, so
                                    // a null handler throws into this printer's catch.
                                    Message msg = Message.obtain();
                                    msg.what = EnumBtEngineMsg.REQUESTUSBACCESS.ordinal();
                                    msg.obj = device;
                                    outerHandler.sendMessage(msg);
                                }
                            }
                            // iTryTimes stays 0 on the USB path, so the check below reports
                            // LOAD_DONE even when no device matched or permission was missing.
                            iTryTimes	=	0;
                            break;

                        case BT:
                            if(isBtEnabled())
                            {
                                cancelDiscovery();

                                BluetoothDevice mmDevice = bluetoothAdapter.getRemoteDevice(info.strDeviceId);
                                mmSocket = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_BT_SERIAL_PORT));
                                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.createRfcommSocketToServiceRecord()");
                                // Same three-attempt pattern as ConnectThread; on success, break
                                // keeps iTryTimes below 3.
                                for (iTryTimes = 0; iTryTimes < 3; iTryTimes++)
                                {
                                    Thread.sleep(100);
                                    try
                                    {
                                        // Connect the device through the socket. This will block
                                        // until it succeeds or throws an exception
                                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect()");
                                        mmSocket.connect();
                                        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "mmSocket.connect() ok");

                                        BufferedOutputStream printerOutput = new BufferedOutputStream(mmSocket.getOutputStream());
                                        // Bluetooth printers receive the STAR layout regardless of
                                        // the eCmdSet the probe recorded.
                                        for (ArrayList<Integer> ilst : GenWaitingSheetPattern(EnumPrintCommandSet.STAR, order)){
                                            byte[] uis = ArrayListIntegerToByteArray(ilst);
                                            printerOutput.write(uis);
                                            printerOutput.flush();
                                            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bt transfered=" + uis.length);
                                        }
                                        mmSocket.close();

                                        break;
                                    }
                                    catch (IOException connectException)
                                    {
                                        connectException.printStackTrace();
                                    }
                                }
                            }
                            else
                            {
                                if (isReqBtSent == false)
                                {
                                    isReqBtSent = true;
                                    if (outerHandler != null)
                                    {
                                        outerHandler.sendEmptyMessage(EnumBtEngineMsg.REQUESTENABLEBT.ordinal());
                                    }
                                }
                                // Resetting to 0 makes the check below post LOAD_DONE for this
                                // printer with Bluetooth off.
                                iTryTimes	=	0;
                            }

                            break;


                    }

                    // Only the Bluetooth path can reach 3, after every connect attempt threw
                    // IOException.
                    if ( iTryTimes >= 3 )
                    {
                        if (outerHandler != null)
                        {
                            outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_FAILED.ordinal());
                        }
                    }
                    else
                    {
                        if (outerHandler != null)
                        {
                            outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_DONE.ordinal());
                        }
                    }


                    // Clears the pending message of the timer stored by the latest connectDevice
                    // call; printWaitingSheet arms no timer of its own.
                    if (threadInterruptHandler != null)
                    {
                        threadInterruptHandler.removeCallbacksAndMessages(null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        if ( mmSocket != null )
                            mmSocket.close();
                    }
                    catch (IOException closeException)
                    {
                        if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Could not close the client socket", closeException);
                    }

                    if (outerHandler != null)
                    {
                        outerHandler.sendEmptyMessage(EnumBtEngineMsg.LOAD_FAILED.ordinal());
                    }

                }
            }

        }

        public void cancel()
        {
        }
    }


    /**
     * Starts one OpenCashboxThread per bound printer whose id has the Bluetooth shape; other
     * transports are skipped. Returns true when Bluetooth is on, even if no thread started. When
     * Bluetooth is off it posts BTDISABLED and REQUESTENABLEBT and returns false.
     */
    public boolean openCashBox(){
        try {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bluetooth open cashbox... ");

            if (isBtEnabled())
            {
                for (StoreAppPrinterInfo info : ilhmBoundedDevices.values()){
                    if ( info.isBoundByApp == false)    continue;

                    if (detectInterfaceType(info.strDeviceId) != EnumInterfaceType.BT)    continue;

                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(info.strDeviceId);
                    OpenCashboxThread mOpenCashboxThread = new OpenCashboxThread(device);

                    // Each thread gets its own 10-second timer, which the thread cancels once it
                    // reports LOAD_DONE.
                    mOpenCashboxThread.timeoutHandler = new ThreadInterruptHandler(mOpenCashboxThread);
                    mOpenCashboxThread.timeoutHandler.sendEmptyMessageDelayed(0, 10000);
                    mOpenCashboxThread.start();
                }
            }
            else
            {
                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.BTDISABLED.ordinal());
                }
                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.REQUESTENABLEBT.ordinal());
                }
                return false;
            }
            return true;

        }
        catch(Exception e){
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "bluetooth print failed=" , e);
            return false;
        }
    }

    /**
     * Returns true as soon as a PrintThread starts, which needs at least one bound printer. The
     * outcome of the print arrives later as LOAD_DONE or LOAD_FAILED messages.
     */
    public boolean printWaitingSheet(final StoreAppOrder order)
    {

        try {

            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "printWaitingSheet... ");
            if ( canPrintTest())
            {
                PrintThread mPrintThread = new PrintThread(order);
                mPrintThread.start();
                return true;
            }
            else
            {
                if (BuildConfigWrapper.inDebug())	Log.d(TAG, "can't printWaitingSheet...");
                return false;
            }
        }
        catch(Exception e){
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "printWaitingSheet failed... ", e);
            return false;
        }
    }

    /**
     * Starts a tester thread for every bound printer, passing each id to getRemoteDevice, and arms
     * a ten-second timer for it after start(). The timer object is not kept. Returns false when
     * Bluetooth is off or any step throws; an exception ends the loop, so later printers are not
     * started.
     */
    public boolean HandHeldThermalPrinterTest()
    {
        try
        {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "HandHeldThermalPrinterTest... ");
            if (isBtEnabled())
            {
                for (StoreAppPrinterInfo info : ilhmBoundedDevices.values()){
                    if ( info.isBoundByApp == false)    continue;

                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(info.strDeviceId);
                    HandHeldThermalPrinterTesterThread mThread = new HandHeldThermalPrinterTesterThread(device);
                    mThread.start();

                    new ThreadInterruptHandler(mThread).sendEmptyMessageDelayed(0, 10000);
                }

            }
            else
            {
                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.BTDISABLED.ordinal());
                }
                if (outerHandler != null)
                {
                    outerHandler.sendEmptyMessage(EnumBtEngineMsg.REQUESTENABLEBT.ordinal());
                }
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "HandHeldThermalPrinterTesterThread failed=", e);
            return false;
        }
    }


    /**
     * Performs no I/O: returns true as soon as any entry is bound, and false for an empty map.
     */
    public boolean canPrintTest(){
        for (StoreAppPrinterInfo info : ilhmBoundedDevices.values()){
            if ( info.isBoundByApp == true)    return true;
        }
        return false;
    }


    /**
     * Builds the same waiting sheet as GenWaitingSheetPattern but writes each piece straight to a
     * connected Bluetooth socket through the send* helpers, one write per piece. Each helper
     * reports failure only as a logged 0, so a broken socket does not stop the sequence.
     */
    private void sendWaitingSheetPattern(BluetoothSocket socket, StoreAppOrder order){
        int iWidth = 380, iHeight = 24;
        sendStandardPrintMode(socket);
        sendPrintTriggerTime(socket);
        sendSetLeftMargin(socket, 20);
        String strWelcome = "\u6b61\u8fce\u5149\u81e8" + order.strBrandName;   // 歡迎光臨
        sendCarriageReturn(socket, 2);
        // The welcome line is rendered 72 pixels tall, three 24-row bands, while the detail lines
        // use the 24-pixel minimum.
        sendTextBitmap(socket, strWelcome, 380, 72);


        sendCarriageReturn(socket, 2);
        String strNowDate = StoreAppUtils.getNowDateTimeString("yyyy-MM-dd HH:mm:ss");
        String strNowDateTime = "\u958b\u55ae\u6642\u9593\uff1a" + strNowDate;
        sendTextBitmap(socket, strNowDateTime, iWidth, iHeight);    // 開單時間

        sendCarriageReturn(socket, 1);
        String strText = "\u4eba\u6578\uff1a" + StoreAppUtils.GeneratePeopleText(context, order.iTotalPeople, order.iChild, order.iBabySeat) ;
        sendTextBitmap(socket, strText, iWidth, iHeight);   // 人數

        sendCarriageReturn(socket, 1);
        strText = "\u806f\u7d61\u96fb\u8a71\uff1a" + order.mReceiver.getPrimaryPhone() ;
        sendTextBitmap(socket, strText, iWidth, iHeight);   // 聯絡電話

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {}

        sendCarriageReturn(socket, 1);
        strText = "\u5019\u4f4d\u7de8\u865f\uff1a" ;    // 候位編號
        sendTextBitmap(socket, strText, iWidth, iHeight);


        sendCarriageReturn(socket, 1);
        strText = order.strWaitId;
        sendTextBitmap(socket, strText, iWidth, 72);

        sendCarriageReturn(socket, 2);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {}

        sendCarriageReturn(socket, 1);

        // The QR code encodes a link built from the order id; sendQRCode sends each of its
        // characters as a single byte.
        String myLink = StoreAppConfig.getYumiiOrdershareWithOrderIdUrl(order.orderId);
        sendQRCode(socket, myLink);   // link

        sendCarriageReturn(socket, 4);

        sendPaperCut(socket);
    }



    //排版格式範例
    private ArrayList<ArrayList<Integer>> GenWaitingSheetPattern(EnumPrintCommandSet eType, StoreAppOrder order){
        IPrinterCmdSet command ;
        if (eType == EnumPrintCommandSet.STAR) {
            command = new PrinterCmdSetStar();
        }else {
            command = new PrinterCmdSetEscPos();
        }
        int iWidth = 380, iHeight = 24;
        command.addSetStandardMode();
        command.addSetPrintTriggerTime();
        command.addSetLeftMargin(20);
        String strWelcome = "\u6b61\u8fce\u5149\u81e8" + order.strBrandName;   // 歡迎光臨
        command.addCR(2);
        command.addTextBitmap(strWelcome, 380, 72);

        command.addCR(2);
        String strNowDate = StoreAppUtils.getNowDateTimeString("yyyy-MM-dd HH:mm:ss");
        String strNowDateTime = "\u958b\u55ae\u6642\u9593\uff1a" + strNowDate;
        command.addTextBitmap(strNowDateTime, iWidth, iHeight);    // 開單時間

        command.addCR(1);
        String strText = "\u4eba\u6578\uff1a" + StoreAppUtils.GeneratePeopleText(context, order.iTotalPeople, order.iChild, order.iBabySeat) ;
        command.addTextBitmap(strText, iWidth, iHeight);   // 人數

        command.addCR(1);
        // order.mReceiver must be non-null, since getPrimaryPhone is called on it directly.
        strText = "\u806f\u7d61\u96fb\u8a71\uff1a" + order.mReceiver.getPrimaryPhone() ;
        command.addTextBitmap(strText, iWidth, iHeight);   // 聯絡電話

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {}

        command.addCR(1);
        strText = "\u5019\u4f4d\u7de8\u865f\uff1a" ;    // 候位編號
        command.addTextBitmap(strText, iWidth, iHeight);


        command.addCR(1);
        strText = order.strWaitId;
        // The wait id is rendered at the larger 72-pixel height, like the welcome line.
        command.addTextBitmap(strText, iWidth, 72);

        command.addCR(2);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {}

        command.addCR(1);

        String myLink = StoreAppConfig.getYumiiOrdershareWithOrderIdUrl(order.orderId);
        command.addQRCode(myLink);   // link

        command.addCR(4);

        command.addPaperCut();

        return command.getData();

    }



    private void initUsb(){
    }



    //other methods
    public static byte[] ArrayListIntegerToByteArray(ArrayList<Integer> inArray){
        byte[] bb = new byte[inArray.size()];
            Iterator<Integer> ii = inArray.iterator();
            for(int i = 0; i < inArray.size(); i++)
            {
                bb[i] = ii.next().byteValue();
            }
        return bb;
    }


    /**
     * Concatenates the chunks in order; for example, [[1,2],[3]] gives {1,2,3}. The first pass
     * sizes the array exactly, and i carries across the inner lists.
     */
    public static byte[] AAListIntegerToByteArray(ArrayList<ArrayList<Integer>> alInteger){
        int iSize	=	0;
        for ( ArrayList<Integer> inIntegers : alInteger){
            iSize	+=	inIntegers.size();
        }

        byte[] bb = new byte[iSize];
        int i = 0;
        for ( ArrayList<Integer> inIntegers : alInteger) {
            Iterator<Integer> ii = inIntegers.iterator();
            for(; i < iSize && ii.hasNext(); i++)
            {
                bb[i] = ii.next().byteValue();
            }
        }
        return bb;
    }


    /**
     * Draws strText in bold black, centred on its measured bounds, on a white iWidth by iHeight
     * bitmap. Text size starts at iHeight pixels and is scaled down in proportion if the text is
     * wider than iWidth. For example, height 24, width 380 and a measured width of 500 give
     * 24*380/500 = 18 by integer division. Null or empty text yields a plain white bitmap, which
     * sendTextBitmap recycles after use.
     */
    public Bitmap generateTextBitmap(int iWidth, int iHeight, String strText){
        Rect rectWithoutRestrain = new Rect();
        Bitmap mBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawColor(Color.WHITE);

        if (strText != null && strText.length() > 0)
        {
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            bgPaint.setTextSize(iHeight);
            bgPaint.setColor(Color.BLACK);
            bgPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Bounds are measured before and after any shrink, so the centring uses the size
            // actually drawn.
            bgPaint.getTextBounds(strText, 0, strText.length(), rectWithoutRestrain);
            // shrink the text to fit the width
            if (rectWithoutRestrain.right - rectWithoutRestrain.left > iWidth)
                bgPaint.setTextSize((int) Math.floor(iHeight * iWidth / (rectWithoutRestrain.right - rectWithoutRestrain.left)));
            bgPaint.getTextBounds(strText, 0, strText.length(), rectWithoutRestrain);

            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            int iRight = rectWithoutRestrain.centerX();
            int iTop = rectWithoutRestrain.centerY();
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "preCalcBounds left=" + rectWithoutRestrain.left + ", right=" + rectWithoutRestrain.right + ", top=" + rectWithoutRestrain.top + ", bottom=" + rectWithoutRestrain.bottom);
            // Subtracting the bounds' centre from the bitmap's centre puts the glyphs' visual
            // middle, not their baseline, at the centre. For example, bounds centred at (150, -8)
            // in a 380 by 24 bitmap draw at x=40, y=20.
            canvas.drawText(strText, iWidth/2 - iRight, iHeight/2 - iTop, bgPaint);



        }
        return mBitmap;
    }

    /**
     * Converts each Integer to its low byte and sends them as one flushed write through a fresh
     * BufferedOutputStream around the socket's stream. Returns the number of values written, or 0
     * after any exception, which is logged only in debug builds; an empty list also returns 0.
     */
    public int sendData(BluetoothSocket socket, ArrayList<Integer> data)
    {
        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "Socket write " + data.size() + " bytes:" + data.toString());
        try
        {
            byte[] bb = new byte[data.size()];
            Iterator<Integer> ii = data.iterator();
            for(int i = 0; i < data.size(); i++)
            {
                bb[i] = ii.next().byteValue();
            }

            BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
            bos.write(bb);
            bos.flush();
            return data.size();
        }
        catch (Exception e)
        {
            if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Socket write failed", e);
        }
        return 0;
    }




    /**
     * Byte-array form of the same write; returns data.length on success or 0 on any exception.
     */
    public int sendData(BluetoothSocket socket, byte[] data)
    {
        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "Socket write " + data.length  + ", bytes:" + data.toString());
        try
        {
            BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
            bos.write(data);
            bos.flush();
            return data.length;
        }
        catch (Exception e)
        {
            if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Socket write failed", e);
        }
        return 0;
    }

    /**
     * Non-blocking read. If available() reports nothing pending, it returns an empty list at once;
     * otherwise it does one read of at most 1024 bytes. Bytes are widened as signed values, so
     * 0x16 stays 22 while a 0xFF byte appears as -1. Errors are printed, and whatever was
     * collected is returned, usually an empty list.
     */
    public ArrayList<Integer> readData(BluetoothSocket socket)
    {
        ArrayList<Integer> alIntegers = new ArrayList<Integer>();
        int iAvailable	=	0, i = 0;

        try {

            byte[] buffer = new byte[1024];
            iAvailable = 0;
            if ( socket.getInputStream().available () > 0 )
                iAvailable = socket.getInputStream().read(buffer);

            for ( i = 0; i < iAvailable; i++ ) alIntegers.add((int)buffer[i]);
        }
        catch(Exception e) {
            e.printStackTrace();
            if (BuildConfigWrapper.inDebug())	Log.e(TAG, "Bt Socket readData failed");
        }

        StringBuilder sb = new StringBuilder();
        for ( i = 0 ; i < alIntegers.size() ; i++ )
        {
            sb.append(alIntegers.get(i));
            sb.append(" ");
        }
        if (BuildConfigWrapper.inDebug())	Log.d(TAG, "Socket read "+alIntegers.size()+" bytes=" + sb.toString());
        return alIntegers;
    }

    /**
     * Fixed command bytes sent as one write. The helpers below each build a list of int values and
     * pass it to sendData, which keeps the low 8 bits of each.
     */
    public void sendStandardPrintMode(BluetoothSocket socket){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x1D);    al.add(0x50);    al.add(0x31);
        sendData(socket, al);
    }

    public void sendCarriageReturn(BluetoothSocket socket, int iTimes){
        ArrayList<Integer> al = new ArrayList<Integer>();
        // iTimes becomes a single parameter byte, so values above 255 wrap; for example, 258 is
        // sent as 2.
        al.add(0x1B);    al.add(0x61);    al.add(iTimes);
        sendData(socket, al);
    }

    public void sendPrintTriggerTime(BluetoothSocket socket){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x1D);    al.add(0x67);    al.add(0x31);    al.add(0x0);    al.add(0xA);
        sendData(socket, al);
    }


    public void sendRawFeed(BluetoothSocket socket, int iTimes){
        ArrayList<Integer> al = new ArrayList<Integer>();
        // iTimes is the single parameter byte; sendTextBitmap passes 12 after each band.
        al.add(0x1B);    al.add(0x4A);    al.add(iTimes);
        sendData(socket, al);
    }

    /**
     * Defaults to 20 characters per chunk and a trailing 0x0D.
     */
    public void sendPrintText(BluetoothSocket socket, String strText)
    {
        sendPrintText(socket, strText, 20, true);
    }

    /**
     * Sends each character as one byte, its low 8 bits. After the character at each index
     * divisible by iMax it adds 0x0D, but only when the text length is not a multiple of iMax.
     * With iMax 20, 'ABC' gives A, 0x0D, B, C, then a final 0x0D because isFEDExtra is set and the
     * last character is not 0x0D. A 40-character text gets no inner 0x0D at all. An iMax of 0
     * throws ArithmeticException, and null or empty text sends nothing.
     */
    public void sendPrintText(BluetoothSocket socket, String strText, int iMax, boolean isFEDExtra){
        ArrayList<Integer> al = new ArrayList<Integer>();

        if ( strText == null || strText.length() == 0 )	return;
        for ( int i = 0 ; i < strText.length() ; i++ ){
            al.add((int)strText.charAt(i));
            if (i % iMax == 0 ){
                if ( strText.length() % iMax != 0 )
                    al.add(0xD);
            }

        }
        if ( isFEDExtra && strText.charAt(strText.length()-1) != 0xD )
            al.add(0xD);
        sendData(socket, al);
    }

    public void sendSetUTF8(BluetoothSocket socket){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x1D);    al.add(0x74);    al.add(0x80);
        sendData(socket, al);
    }

    /**
     * Defaults: mode 6, label position 1, label font 2, height 16.
     */
    public void sendBarCode(BluetoothSocket socket, String strText){
        sendBarCode(socket, 0x6, 0x1, 0x2, 16, strText);
    }

    /**
     * Mode, label position and font are offset by 0x30, so the defaults 6, 1, 2 go out as 0x36,
     * 0x31, 0x32, while height is sent as given. Each text character follows as its low byte, and
     * 0x1E ends the data.
     */
    public void sendBarCode(BluetoothSocket socket, int iBarcodeMode, int iLabelPos, int iLabelFont, int iBarcodeHeight, String strText){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x62);    al.add(iBarcodeMode + 0x30);    al.add(iLabelPos + 0x30);    al.add(iLabelFont + 0x30);
        al.add(iBarcodeHeight);	int i = 0;
        for ( i = 0 ; i < strText.length() ; i++)	al.add((int)strText.charAt(i));
        al.add(0x1E);
        sendData(socket, al);
    }


    /**
     * The margin is one byte, so values above 255 wrap; the waiting sheet uses 20.
     */
    public void sendSetLeftMargin(BluetoothSocket socket, int iLeftMargin){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x6C);    al.add(iLeftMargin);
        sendData(socket, al);
    }

    public void sendQRCode(BluetoothSocket socket, String strText){
        ArrayList<Integer> al = new ArrayList<Integer>();
        /*
    		PRINT USING QR CODE
    */

        // Absolute print position
        al.add(0x1B);
        al.add(0x1D);
        al.add(0x41);
        al.add(0x78);
        al.add(0x00);

        //Select the model
        al.add(0x1B);
        al.add(0x1D);
        al.add(0x79);
        al.add(0x53);
        al.add(0x30);   //Select the Model
        al.add(0x02);   //Model 2 QR CODE

        // Set the size of module
        al.add(0x1B);
        al.add(0x1D);
        al.add(0x79);
        al.add(0x53);
        al.add(0x31);   // Set Size
        al.add(0x03);   // Size

        // Set error correction level
        al.add(0x1B);
        al.add(0x1D);
        al.add(0x79);
        al.add(0x53);
        al.add(0x32);   // Set error correction level
        al.add(0x04);   // correction level

        // Send the data
        al.add(0x1B);
        al.add(0x1D);
        al.add(0x79);
        al.add(0x44);
        al.add(0x31);   // Send Data
        al.add(0x00);   // m=0
        // The data length is split into low and high bytes; for example, a 300-character link
        // sends pL 44 and pH 1. The length counts chars, and each char is sent as its low byte.
        al.add(strText.length() % 256);   //pL
        al.add(strText.length() / 256);    //pH

        for(int i = 0; i < strText.length(); i++)
            al.add((int)strText.charAt(i));

        // Print the symbol data in the symbol storage area
        al.add(0x1B);
        al.add(0x1D);
        al.add(0x79);
        al.add(0x50);
        sendData(socket, al);
    }


    public void sendHardReset(BluetoothSocket socket){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x06);    al.add(0x18);
        sendData(socket, al);
    }

    /**
     * Fixed three-byte sequence; the waiting sheet sends it last, after the final four-line feed.
     */
    public void sendPaperCut(BluetoothSocket socket){
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x64);    al.add(0x32);
        sendData(socket, al);
    }


    /**
     * Both command groups and the single byte between them go out in one write. OpenCashboxThread
     * calls this right after connecting.
     */
    public void sendOpenCashbox(BluetoothSocket socket)
    {
        ArrayList<Integer> al = new ArrayList<Integer>();
        al.add(0x1B);    al.add(0x07);    al.add(0x14);    al.add(0x14);
        al.add(0x1C);
        al.add(0x1B);    al.add(0x06);    al.add(0x01);    al.add(0x00);
        sendData(socket, al);
    }


    /**
     * Ignores null and only prints close errors, so callers can use it during cleanup without
     * their own try.
     */
    public void closeSocket(BluetoothSocket socket){
        if ( socket != null ){
            try {
                socket.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rasterises strText with generateTextBitmap and sends it in bands of 24 rows. Each band is a
     * header, width/8 as low and high bytes, and 24 rows of packed pixels, followed by a raw feed
     * of 12. Height is raised to at least 24, and a width below 1 becomes 400. For example, width
     * 380 and height 72 give three bands of 47 bytes per row; because 380/8 is 47, the last four
     * pixel columns of each row are not sent.
     */
    public void sendTextBitmap(BluetoothSocket socket, String strText, int iWidth, int iHeight)
    {
        int yHeight;
        int indexImage=0;

        int argbImage;
        int iHeightPerLine = 24;
        if (iHeight < 24) iHeight = 24;

        if (iWidth < 1) iWidth = 400;
        ArrayList<Integer> alIntegerArray = new ArrayList<Integer>();

        Bitmap mBitmap = generateTextBitmap(iWidth,iHeight,strText);

            //Get pixel data of input image
            int[] mImageData = new int[mBitmap.getWidth()*iHeight];
            // Only the iHeight rows of the bitmap are read; the band loop pads any rows beyond
            // them with white.
            mBitmap.getPixels(mImageData, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(),iHeight);



            /* Print each segment sequentially */
            int iSegment;
            // Band count is the rounded-up quotient: height 72 gives 3, and height 30 gives 2, the
            // second band holding 6 real rows and 18 white ones.
            for (iSegment = 0; iSegment < iHeight / iHeightPerLine + (iHeight % iHeightPerLine > 0 ?1:0); iSegment++) {
                alIntegerArray.clear();

                alIntegerArray.add(0x1B);        alIntegerArray.add(0x6B);    // ESC k

                alIntegerArray.add(iWidth / 8 % 256);    alIntegerArray.add(iWidth / 8 / 256);

                for (yHeight = iSegment * iHeightPerLine; yHeight < (iSegment + 1) * iHeightPerLine; yHeight++) {
                    int iTemp = 0;
                    for (int x = 0; x < iWidth; x++) {

                        // pack 8 pixels per byte, leftmost pixel in the highest bit
                        if ((x % 8) == 0) {
                            iTemp = 0;
                        }

                        // rows below the bitmap count as white
                        argbImage = yHeight < iHeight?mImageData[indexImage++]:0xFFFFFFFF;
                        // The ARGB value is read as a signed int. Opaque white is 0xFFFFFFFF,
                        // which is -1, and every other opaque colour is below -1. Any pixel that
                        // is not pure white therefore prints as a dot; black, 0xFF000000, sets its
                        // bit.
                        if(argbImage < -1) {
                            //Insert 1
                            iTemp += 1 << (7 - x % 8);    //7 ~ 0
                        }

                        // A byte is emitted after every eighth pixel, so a row yields iWidth/8
                        // bytes and any leftover pixels are dropped.
                        if (x % 8 == 7) {
                            alIntegerArray.add(iTemp);
                        }
                    }

                }
                // The list is cleared at the start of each band, so every band is its own write.
                sendData(socket, alIntegerArray);

                sendRawFeed(socket, 12);
            }


        // Frees the pixel memory once all bands have been sent.
        mBitmap.recycle();
    }

}
