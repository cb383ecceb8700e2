/*
 * Runs a printer settings screen in which the user turns Bluetooth on, searches for and binds
 * Bluetooth printers, adds network printers by IP and sends test prints, all through a
 * PrinterEngine. The engine reports back by posting EnumBtEngineMsg ordinals to BlueToothHandler,
 * which updates the status texts, the button states and the device list adapter. Broadcast
 * receivers are registered in onResume and removed in onPause; they pass Bluetooth state into that
 * handler and connectivity changes into IpHandler. IpHandler fills in the local subnet prefix used
 * when adding a printer by IP. The engine's handler is attached in onCreate and onStart and
 * detached in onStop.
 */
package com.fendevan.storeapp;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumUICommand;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IPrinterCmdSet;
import com.fendevan.storeapp.general.datastructure.PrinterCmdSetEscPos;
import com.fendevan.storeapp.general.datastructure.Refreshable;
import com.fendevan.storeapp.general.engine.PrinterEngine;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.RefreshUIHandler;
import com.fendevan.storeapp.listeners.FragmentOnBackPressedListener;

import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class StoreManagerPrinterConfigFragment extends Fragment implements FragmentOnBackPressedListener, View.OnClickListener, Refreshable {

	private static final String TAG = "StoreManagerPrinterConfigFragment";
	/**
	 * Kept across onCreateView calls so the inflated layout and its listeners are reused; cleared
	 * in onDestroy.
	 */
	private View contentView = null;
	private FragmentActivity context;
	private StoreAppCustomInfoProcessEngine dataEngine;
	private TextView nv_title, nv_left_function;
	private RefreshUIHandler refreshUIHandler;
	private FrameLayout fl_nv_left_function;
	/**
	 * Click guard: while one onClick is still running, later clicks are dropped; onResume resets
	 * it.
	 */
	private Boolean bRunningLastclick = false;
	private PrinterEngine btEngine;
	/**
	 * Created at field initialisation so it already exists when onCreate hands it to the engine.
	 */
	private BlueToothHandler blueToothHandler = new BlueToothHandler();
	private TextView tv_btstatus, tv_btenable, tv_btsearch, tv_btsearchstatus, tv_printtest,
			tv_cashbox, tv_clearbinding, tv_listusb, tv_ip, tv_addip;
	private EditText et_ip;
	private ListView lv_btdevices;
	/**
	 * Rows are the StoreAppPrinterInfo objects the engine posts with DEVICESTATUS.
	 */
	BtDeviceAdapter aBtDevices;
	private IpHandler ipHandler;
	private UsbManager usbManager;
	/**
	 * The same action string builds permissionIntent and the filter for usbReceiver, so the answer
	 * to UsbManager.requestPermission reaches that receiver.
	 */
	private static final String ACTION_USB_PERMISSION =
			"com.android.example.USB_PERMISSION";
 
	/**
	 * Passed to usbManager.requestPermission when the engine posts REQUESTUSBACCESS; the system
	 * sends it back with the device and grant extras.
	 */
	private PendingIntent permissionIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = getActivity();
		refreshUIHandler = new RefreshUIHandler(this);
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION),
		PendingIntent.FLAG_IMMUTABLE);

		// Without store info the screen can't work, so it goes home and returns before any engine
		// setup; ipHandler and btEngine then stay null, which is why refreshUI and onStart check
		// for null.
		if(dataEngine.mStoreAppCustomInfo == null)
		{
			AmstUtils.ForceReturnToHomeActivity(context);
			context.finish();
			return;
		}
		ipHandler = new IpHandler();
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE); 

		// A new instance always has a null engine; the else branch only rebinds the handler to an
		// existing one.
		if(btEngine == null){
			btEngine = new PrinterEngine(context, blueToothHandler);
		}else{
			btEngine.setHandler(blueToothHandler);
		}

		// EnableBt repeats initBt later, when Bluetooth turns on or the enable request returns
		// RESULT_OK.
		btEngine.init();
		btEngine.initBt();

		getArguments();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		context = getActivity();
		// The first call inflates and wires the views. Later calls reuse the same view and first
		// detach it from its old parent, because a view with a parent can't be added again. The
		// cast assumes that parent is a FrameLayout.
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.storeapp_printerconfig, container, false);
			initUI();
		} else { 
			if (contentView.getParent() != null) {
				((FrameLayout) contentView.getParent()).removeAllViews();
			}
		}
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// btEngine is null when onCreate left early.
		if(btEngine != null){
			btEngine.setHandler(blueToothHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		bRunningLastclick = false;
		IntentFilter intentFilter;
		// One receiver gets several filters; each registerReceiver call adds another action it
		// listens for.
		intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		ContextCompat.registerReceiver(context,btReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
		intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		ContextCompat.registerReceiver(context,btReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
		intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		ContextCompat.registerReceiver(context,btReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
		intentFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		ContextCompat.registerReceiver(context,btReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
		intentFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
		context.registerReceiver(btPairReceiver, intentFilter);
		intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
		// usbReceiver handles both the USB permission answer and connectivity changes.
		ContextCompat.registerReceiver(context,usbReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(usbReceiver, intentFilter);
		// Schedules an IP prefix update through IpHandler.
		refreshUI();
	}
	@Override
	public void onPause() {
		super.onPause();
		// One unregister per receiver removes every filter registered for it in onResume; the two
		// methods must stay paired.
		context.unregisterReceiver(btReceiver);
		context.unregisterReceiver(btPairReceiver);
		context.unregisterReceiver(usbReceiver);
	}
	@Override
	public void onStop() {
		// Detaches the handler so the engine stops posting UI updates to views of a stopped
		// fragment; onStart attaches it again.
		if(btEngine != null){
			btEngine.setHandler(null);
		}
	    super.onStop();
	}

	@Override
	public void onDestroy() {
	    contentView = null;
	    super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		// Returns at once if an earlier click hasn't finished; the flag is set here and cleared
		// after the switch.
		synchronized(bRunningLastclick){
			if(bRunningLastclick)
				return;
			bRunningLastclick = true;
		}

		switch(arg0.getId())
		{
			case R.id.fl_nv_left_function:
				context.finish();
				break;
			case R.id.tv_btenable:
				EnableBt();
				break;
			case R.id.tv_btsearch:
				// Re-initialises Bluetooth first, then toggles discovery; btReceiver relabels
				// tv_btsearch when discovery starts or finishes.
				EnableBt();
				if(btEngine.isSearching()){
					btEngine.cancelDiscovery();
				}else{
					btEngine.startDiscovery();
				}
				break;
			case R.id.tv_printtest:
				// Builds a sample standby order with fixed phone, party counts and wait id, so the
				// waiting sheet prints with known content.
				StoreAppBookingModel model = new StoreAppBookingModel(context).init(EnumOrderFrom.Standby);
				model.setReceiverPhone("0987654321");
				model.setPeople(198, 99, 0);
				model.setWaitId("9999");

				btEngine.printWaitingSheet(model.getOrder());
			break;
			case R.id.tv_cashbox:
				btEngine.HandHeldThermalPrinterTest();
			break;
			case R.id.tv_clearbinding:
				// Only the right-hand button of the confirm dialog removes the binding; the left
				// one does nothing.
				new StoreManagerSelectDialog(context, getString(R.string.warning), getString(R.string.bt_clear_binding_confirm), "", getString(R.string.ok), false,
					new IDialogEvent() {
					  
						@Override
						public void doRightEvent() {
							btEngine.removeDevice();
						}
						@Override
						public void doLeftEvent() {
						}
				}).show();
				break;
			case R.id.tv_empty:
				// Sends a test print directly to a fixed network printer
				try
				{
					String IP = "10.0.1.229:9100";
					String[] ipandport = IP.split(":");

					Socket socket = new Socket(ipandport[0], Integer.valueOf(ipandport[1]));
					IPrinterCmdSet cmdSet = new PrinterCmdSetEscPos();

					// ESC/POS sequence: standard mode, the text drawn as a 480 by 480 bitmap, six
					// line feeds, then a paper cut.
					cmdSet.addSetStandardMode();
					cmdSet.addTextBitmap("測試",480,480);
					cmdSet.addCR(6);
					cmdSet.addPaperCut();

					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(socket.getOutputStream());

					// The command set holds integers; they are converted to bytes before writing
					// to the socket.
					byte[] cmd = PrinterEngine.AAListIntegerToByteArray(cmdSet.getData());

					bufferedOutputStream.write(cmd);
					bufferedOutputStream.flush();
					
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "tcpip transfered=" + cmd.length);
					socket.close();
				}
				catch (Exception e)
				{
					// Connect and write failures are only printed; no message reaches the user.
					e.printStackTrace();
				}
				break;
			case R.id.tv_listusb:
				// Registers the fixed network printer with the engine.
				btEngine.addDevice("10.0.1.229:9100");
			break;
			case R.id.tv_addip:
				String ip = tv_ip.getText() + et_ip.getText().toString();
				if(Patterns.IP_ADDRESS.matcher(ip).matches()){
					btEngine.addDevice(ip + ":9100");
					et_ip.setText("");
				}else{
					// Invalid input is left in the field so the user can correct it.
					StoreAppUtils.showToast(context, getString(R.string.smss1_ip_not_valid));
				}
			break;
		}
		// Reached after every branch, including finish, so the next click is accepted.
		synchronized(bRunningLastclick){
			bRunningLastclick = false;
		} 
	} 

	private void initUI(){
  
		nv_title = (TextView)contentView.findViewById(R.id.nv_title);
		nv_title.setText("出單設定");
		nv_left_function = (TextView)contentView.findViewById(R.id.nv_left_function);
		nv_left_function.setVisibility(View.VISIBLE);

		fl_nv_left_function = (FrameLayout)contentView.findViewById(R.id.fl_nv_left_function);
		fl_nv_left_function.setOnClickListener(this);
		fl_nv_left_function.setVisibility(View.VISIBLE);
		lv_btdevices = (ListView)contentView.findViewById(R.id.lv_btdevices);

		tv_btstatus = (TextView)contentView.findViewById(R.id.tv_btstatus);
		tv_btenable = (TextView)contentView.findViewById(R.id.tv_btenable);
		tv_btsearch = (TextView)contentView.findViewById(R.id.tv_btsearch);
		tv_btsearchstatus = (TextView)contentView.findViewById(R.id.tv_btsearchstatus);
		tv_printtest = (TextView)contentView.findViewById(R.id.tv_printtest);

		tv_cashbox = (TextView)contentView.findViewById(R.id.tv_cashbox);
		tv_clearbinding = (TextView)contentView.findViewById(R.id.tv_clearbinding);
		tv_listusb = (TextView)contentView.findViewById(R.id.tv_listusb);

		tv_ip = (TextView)contentView.findViewById(R.id.tv_ip);
		tv_addip = (TextView)contentView.findViewById(R.id.tv_addip);
		et_ip = (EditText)contentView.findViewById(R.id.et_ip);



		tv_btenable.setOnClickListener(this);
		tv_btsearch.setOnClickListener(this);
		tv_printtest.setOnClickListener(this);
		tv_cashbox.setOnClickListener(this);
		tv_clearbinding.setOnClickListener(this);
		tv_listusb.setOnClickListener(this);
		tv_addip.setOnClickListener(this);

		// Rows are filled only through BlueToothHandler's DEVICESTATUS messages.
		aBtDevices = new BtDeviceAdapter(context);
		lv_btdevices.setAdapter(aBtDevices);
		lv_btdevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int i, long l) {
				// getView sets each row's tag to its printer info; other tags are ignored.
				if(view.getTag() instanceof PrinterEngine.StoreAppPrinterInfo)
				{
					PrinterEngine.StoreAppPrinterInfo btinfo = (PrinterEngine.StoreAppPrinterInfo)view.getTag();
					boolean isBonded = btinfo.isBoundByApp;
					// A device already bound by the app is passed with NO, any other with YES;
					// only the unbound one then gets connectDevice.
					btEngine.addDevice(btinfo.strDeviceId, isBonded?EnumYesNo.NO:EnumYesNo.YES);
					if(isBonded==false){
						btEngine.connectDevice();
					}
				}
			}
		});
	}
  
	@Override
	public void refreshUI(EnumUICommand strCmd, Object param) {
		refreshUI();
	}
	private void refreshUI(){
		// Skipped while detached or when onCreate left early and ipHandler was never created.
		if (this.isAdded() == false || ipHandler == null) {
			return;
		}
		// Delayed by 500 ms; IpHandler drops a message while another of what 0 is still queued, so
		// a burst of refreshes runs only the last one.
		ipHandler.sendEmptyMessageDelayed(0, 500);
	}
	@Override
	public boolean fragmentOnBackPressed() {
		// Back finishes the whole activity; returning true marks the press as handled.
		context.finish();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK re-runs initBt; any other result is reported as BTDISABLED through the same
		// handler that the receiver uses.
		if(resultCode == Activity.RESULT_OK){	
				EnableBt();
		}
		else{
			blueToothHandler.sendEmptyMessage(PrinterEngine.EnumBtEngineMsg.BTDISABLED.ordinal());
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(BuildConfigWrapper.inDebug()) Log.d(TAG, "onRequestPermissionsResult. requestCode=" + requestCode + ", permissions=" + permissions.toString() + ", grantResults=" + grantResults.toString());
		// Search is refused only when the first result is PERMISSION_DENIED; an empty grantResults
		// array counts as allowed, so [] starts discovery just like [PERMISSION_GRANTED].
		boolean allowSearch = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED ? false : true;
		if(allowSearch == false){
			tv_btsearchstatus.setText(getString(R.string.btsearchstopped));
			
			// The dialog is shown only while the fragment is attached.
			if(this.isAdded())
			{
				new StoreManagerSelectDialog(context, getString(R.string.pleaseenablefinelocation),
					getString(R.string.ok), false, null).show();
			}
		}	
		else
		{
			tv_btsearchstatus.setText(getString(R.string.btsearching));
			btEngine.startDiscovery();
		}
	}

	/**
	 * Every path that turns Bluetooth on goes through this single initBt call.
	 */
	private void EnableBt(){
		btEngine.initBt();
	}

	final BroadcastReceiver btReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "btReceiver:" + action);
		 	// STATE_OFF becomes BTDISABLED and STATE_ON re-runs initBt; turning states and the
		 	// ERROR default are ignored.
		 	if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				
		 		int bstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		 		
		 		switch(bstate)
                {
                	case BluetoothAdapter.STATE_OFF:
                		blueToothHandler.sendEmptyMessage(PrinterEngine.EnumBtEngineMsg.BTDISABLED.ordinal());
                		break;
                	case BluetoothAdapter.STATE_ON:
                		EnableBt();
                		break;
                	default:
	                	break;
                }
		 	}
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Devices without a name are logged but not added; a named one is added by its
                // address.
                String deviceName = device.getName();
                String deviceId = device.getAddress();
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "ACTION_FOUND:" + deviceName + ", " + deviceId);
                if(deviceName != null && deviceName.length() > 0)
                {
	                btEngine.addDevice(device.getAddress());
                }
            }
            // Discovery start and finish only relabel the status and the search button.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                tv_btsearchstatus.setText(getString(R.string.btsearchstopped));
                tv_btsearch.setText(getString(R.string.btsearch));
            }
		 	if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                tv_btsearchstatus.setText(getString(R.string.btsearching));
                tv_btsearch.setText(getString(R.string.btsearchstop));
		 	}

			// A USB attach only changes the status text; permission is requested through
			// REQUESTUSBACCESS.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				tv_btsearchstatus.setText("usb attached");
			}
	    }
	};
  
	final BroadcastReceiver btPairReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
			if(BuildConfigWrapper.inDebug()) Log.d(TAG, "btPairReceiver:" + action);
			// Pairing requests are only logged
			if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			}
	    }
	};


	final BroadcastReceiver usbReceiver = new BroadcastReceiver() {  
    		public void onReceive(Context context, Intent intent) {  
        		String action = intent.getAction();
				if(BuildConfigWrapper.inDebug()) Log.d(TAG, "usbReceiver:" + action);

        		// Granted with a device present shows a status text; a denial is only logged.
        		if (ACTION_USB_PERMISSION.equals(action)) {
            		synchronized (this) {
                		UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
  
                		if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {   
                    		if(usbDevice != null){
								tv_btsearchstatus.setText("usb granted");
							}
                		} else {
							if(BuildConfigWrapper.inDebug()) Log.d(TAG, "permission denied for device " + usbDevice);
						}  
            		}  
        		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "usbReceiver:CONNECTIVITY_ACTION received");
					// Network changed: the local IP is re-read after one second, using the same
					// coalescing as refreshUI.
					ipHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}  
    };
	
	/**
	 * Bound to the main looper so handleMessage can touch the views.
	 */
	private class IpHandler extends Handler {
	    public IpHandler() {
	        super(Looper.getMainLooper());
	    }

	    @Override
	    public void handleMessage(Message msg) {
			// Another pending message of what 0 means a newer refresh will run, so this one is
			// skipped.
			if(hasMessages(0)){
				return;
			}
			String strLocalIP = StoreAppUtils.getLocalIpAddress(context);   
			if(strLocalIP == null){
				tv_ip.setText("No Local ip");
				tv_addip.setEnabled(false);
			}else{
				tv_ip.setText(strLocalIP.substring(0, strLocalIP.lastIndexOf(".")+1));
				tv_addip.setEnabled(true);
			}
		}
	}
  
	/**
	 * Runs on the main looper because every case updates views or shows dialogs.
	 */
	private class BlueToothHandler extends Handler {
	    public BlueToothHandler() {
	        super(Looper.getMainLooper());
	    }

	    @Override
	    public void handleMessage(Message msg) {
            // msg.what must be an EnumBtEngineMsg ordinal; any value outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            PrinterEngine.EnumBtEngineMsg em = PrinterEngine.EnumBtEngineMsg.values()[msg.what];
            switch(em){
                case LOADING_DATA:
            		// A String payload is formatted into the progress text; any other payload
            		// shows the default progress dialog.
            		if(msg.obj instanceof String){
						String strMsg = String.format(getString(R.string.bt_connectiontest_f),(String)msg.obj)	;
						AmstUtils.ShowProgressDialog(context, false, strMsg);
					}else{
						AmstUtils.ShowProgressDialog(context, false);
					}
                	break;
                case LOAD_DONE:
					AmstUtils.CloseProgressDialog();
                    break;                    
                case LOAD_FAILED:
					AmstUtils.CloseProgressDialog();
                    StoreAppUtils.showToast(context, getString(R.string.bterror));
                break;
                case NOTSUPPORT:
					tv_btstatus.setText(String.format(getString(R.string.bt_status_f), getString(R.string.btnotsupport)));
					tv_btenable.setEnabled(false);
					tv_printtest.setEnabled(false);
                    break;
                case BTINIT:
					EnableBt();
            	break;
                case REQUESTENABLEBT:
    				Intent enableBtIntent =  new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			    try {
                		// Only a StoreAppFragmentActivity can launch the enable request; in any
                		// other activity a toast is shown instead.
                		if(context instanceof StoreAppFragmentActivity){
	    			    	((StoreAppFragmentActivity)context).launchForActivityResult(enableBtIntent);
                		}else{
    			    		StoreAppUtils.showToast(context, "Not allowed for normal activity...");
                		} 
    		        } catch (Exception e) {
    		        	StoreAppUtils.showToast(context, "Security Exception...");
    		        }
				break;
				case REQUESEARCHPERMISSION:
					// The fine location permission is requested through the host activity, with
					// the same activity type check as above.
					if(context instanceof StoreAppFragmentActivity){
						((StoreAppFragmentActivity)context).requestPermissionForActivityResult(Manifest.permission.ACCESS_FINE_LOCATION);
					}else{
						StoreAppUtils.showToast(context, "Not allowed for normal activity...");
					}
				break;
                case BTDISABLED:
					tv_btstatus.setText(String.format(getString(R.string.bt_status_f), getString(R.string.disabled)));
					tv_btenable.setEnabled(true);
					tv_printtest.setEnabled(false);
                	break;
                case BTENABLED:
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "bt get bounded devices");
					tv_btstatus.setText(String.format(getString(R.string.bt_status_f), getString(R.string.enabled)));
					tv_btenable.setEnabled(false);
					// Test printing is enabled only when the engine reports canPrintTest.
					tv_printtest.setEnabled(btEngine.canPrintTest());
                	break;
                case DEVICESTATUS:
					if(BuildConfigWrapper.inDebug()) Log.d(TAG, "DEVICESTATUS");

					// msg.obj must be a StoreAppPrinterInfo or the cast throws; duplicates are
					// filtered by the adapter.
					aBtDevices.add((PrinterEngine.StoreAppPrinterInfo)msg.obj);
					tv_printtest.setEnabled(btEngine.canPrintTest());
                	break;
                case REQUESTUSBACCESS:
					if(msg.obj instanceof UsbDevice){
						// The answer arrives at usbReceiver through permissionIntent.
						usbManager.requestPermission((UsbDevice)msg.obj, permissionIntent);
					}
				break;
            }
	    }
	}  
	/**
	 * Holds printer infos in arrival order and renders one row per entry.
	 */
	private class BtDeviceAdapter extends BaseAdapter{
		
		private Context context;
		private ArrayList<PrinterEngine.StoreAppPrinterInfo> items = new ArrayList<PrinterEngine.StoreAppPrinterInfo>();
   
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int index) {
			return index;
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		
		public BtDeviceAdapter(Context c){
			context = c;
		}
		public void add(PrinterEngine.StoreAppPrinterInfo info){
			// contains uses equals, so a duplicate is skipped, but the list is still redrawn.
			if(!items.contains(info)){
				items.add(info);
			}
			notifyDataSetChanged();
		}
		public void addAll(ArrayList<PrinterEngine.StoreAppPrinterInfo> btDeviceInfoList){
			
			for(PrinterEngine.StoreAppPrinterInfo btDeviceInfo : btDeviceInfoList){
				if(!items.contains(btDeviceInfo)){
					items.add(btDeviceInfo);
				}
			}
			notifyDataSetChanged();
		}
		public void removeAll(){
			items.clear();
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        
			View view = null;
			// Recycles the row view when the ListView supplies one; otherwise inflates a new one.
			if(convertView == null){
				view = View.inflate(context,R.layout.sm_cell_candidate, null);
			}
			else
				view = convertView;

			TextView tv0 = (TextView)view.findViewById(R.id.tv_cell_param0);
			TextView tv1 = (TextView)view.findViewById(R.id.tv_cell_param1);
			TextView tv2 = (TextView)view.findViewById(R.id.tv_cell_param2);
			TextView tv3 = (TextView)view.findViewById(R.id.tv_cell_param3);
			tv0.setGravity(Gravity.CENTER);
			tv1.setGravity(Gravity.CENTER);
			tv2.setGravity(Gravity.CENTER);
			
			PrinterEngine.StoreAppPrinterInfo btDeviceInfo = items.get(position);
			// An empty name falls back to the device id; the bound and connection-test flags show
			// as O or X.
			tv0.setText(btDeviceInfo.strName.length() > 0?btDeviceInfo.strName:btDeviceInfo.strDeviceId);
			tv1.setText(btDeviceInfo.eCmdSet.name());
			tv2.setText(btDeviceInfo.isBoundByApp?"O":"X");
			tv3.setText(btDeviceInfo.isConnectionTestPassed?"O":"X");
			// The tag is what the list's item click listener reads back.
			view.setTag(btDeviceInfo);
			
			return view;
		}
		
		@Override
		protected void finalize() throws Throwable
		{
			items.clear();
			super.finalize();
		}
	}
}
