/*
 * A process-wide singleton drives a staged account registration: step 1 submits an account ID,
 * step 2 obtains account credentials, and step 3 uploads a display name. Each public step method
 * calls the shared engine with a private Handler bound to the main looper. That handler turns
 * engine progress codes into RegisterErrorCode ordinals sent to statusHandler and saves progress
 * into shared preferences. continueRegister reads those preferences back to choose the step to
 * resume. statusHandler is assigned only by the two-argument getInstance, so that overload must
 * run before any step reports status.
 */
package com.fendevan.storeapp.general.modal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendevan.storeapp.general.datastructure.EnumAccountSyncType;
import com.fendevan.storeapp.general.datastructure.EnumProcessMessages;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.StoreAppStoreInfo;
import com.fendevan.storeapp.general.datastructure.UBNInfo;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine.EnumNewRegisterStep;
import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

import java.util.Date;
import java.util.regex.Pattern;

public class RegisterModal {
	private static RegisterModal instance = null;
	private String strRegisterMethod = "";
	private String strRegID = "";
	private String strRegPW = "";
	private String strUBN = "";
	private String strOid = "";
	private String strName = "";
	private String lastUBN = "";
	private boolean canEmailRegister = false;
	/**
	 * Account type for the registration. The constructor restores it, registerStep1 may change it
	 * from the ID's format, fbRegistered sets FB_ID, and dontwantregister sets it to null.
	 */
	private EnumAccountSyncType eRegMode;
	private boolean bForceInputName = false;
	private boolean bHasStep3 = false;
	private boolean isOwnerApp = false;
	
	private StoreAppCustomInfoProcessEngine dataEngine;
	private Activity context;
	private SharedPreferencesSettings mShared;
	private Handler statusHandler;
	
	/**
	 * Restores the login type and temporary ID that RegisterStep1Handler saved, so an interrupted
	 * registration can resume with the same ID. If the stored name is not a constant of
	 * EnumAccountSyncType, valueOf throws and the catch falls back to CELL_PHONE.
	 */
	private RegisterModal(Activity context) {
		this.context = context;
		dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
		mShared = new SharedPreferencesSettings(this.context);
		try {
			this.eRegMode = Enum.valueOf(EnumAccountSyncType.class, mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_LOGIN_VIA, EnumAccountSyncType.CELL_PHONE.name()));
		} catch (Exception e) {
			this.eRegMode = EnumAccountSyncType.CELL_PHONE;
		}		
		
		// Each case reads the temporary key that RegisterStep1Handler writes for the same account
		// type.
		switch(this.eRegMode) {
		case FB_ID:
			strRegID = mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_FBID, "");
			break;
		case EMAIL:
			strRegID = mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_EMAIL, "");
			break;
		case GMAIL:
			strRegID = mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_GMAIL, "");
			break;
		default:
			strRegID = mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_PHONE_NUMBER, "");
		}
	}
	
	/**
	 * Leaves statusHandler unchanged. An instance first created here has a null statusHandler
	 * until the two-argument overload is called.
	 */
	public static RegisterModal getInstance(Activity context){
		if(instance==null) instance = new RegisterModal(context);
		return instance;
	}
	
	public static RegisterModal getInstance(Activity context, Handler handler){
		// Only the first caller's Activity is kept as context; later calls reuse that instance.
		// Every call of this overload replaces statusHandler; the one-argument overload keeps the
		// current one.
		if(instance==null) instance = new RegisterModal(context);
		instance.statusHandler = handler;
		return instance;
	}
	
	public void setCanEmailRegister(boolean b){		
		canEmailRegister = b;
	}
	
	public boolean getCanEmailRegister(){
		return canEmailRegister;
	}

	public void setisOwnerApp(boolean isOwner){		
		isOwnerApp = isOwner;
	}

	public boolean getisOwnerApp(){
		return isOwnerApp;
	}
	
	public void setForceInputName(boolean b) {
		bForceInputName = b;
	}
	
	public boolean getForceInputName() {
		return bForceInputName;
	}
	
	public void setHasStep3(boolean b) {
		bHasStep3 = b;
	}
	
	public boolean getHasStep3() {
		return bHasStep3;
	}
	
	public void setUBN(final String strUBN){
		this.strUBN = strUBN;
	}
	
	public void setOid(final String strOid){
		this.strOid = strOid;
	}
	
	public void setName(final String strName){
		this.strName = strName;
	}
	
	public String getName(){
		return strName;
	}
	
	public void setRegisterID(final String registerID){
		this.strRegID = registerID;
	}
	
	public String getRegisterID(){
		return this.strRegID;
	}
	
	/**
	 * The method is written to preferences as soon as it is set.
	 */
	public void setRegisterMethod(final String params){
		if(strRegisterMethod!=null){
			strRegisterMethod = params;
			mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_REGISTER_METHOD, strRegisterMethod);
		} 
	}
	
	public String getRegisterMethod(){
		return strRegisterMethod;
	}
	
	public EnumAccountSyncType getAccountType() {
		return this.eRegMode;
	}
	
	/**
	 * A null password is ignored and the previous value is kept.
	 */
	public void setRegisterPassword(final String registerPW){
		if(registerPW!=null) this.strRegPW = registerPW;
	}
	
	/**
	 * The flag is set true by RegisterStep2Handler or GetSipSerialHandler.
	 */
	public boolean hasPassedCert(){
		return mShared.getPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, false);
	}
	
	public void fbRegistered() {
		
	}
	
	/**
	 * Checks run in this order: the certificate first, then the temporary ID. For example, with
	 * the certificate passed, bHasStep3 true and an empty PK_INPUT_NAME, the result is GOTO_STEP3.
	 * With no certificate but PK_TEMP_ID holding "0912345678", it is GOTO_STEP2. PK_INPUT_NAME is
	 * a different key from the PK_TEMP_INPUT_NAME written during registration.
	 */
	public RegisterErrorCode continueRegister(){
		if(hasPassedCert()){
			if (bHasStep3 && (mShared.getPreferenceValue(SharedPreferencesSettings.PK_INPUT_NAME, "").length() == 0))
				return RegisterErrorCode.GOTO_STEP3;
			else
				return RegisterErrorCode.REG_PROCESS_END;
		}
		if(mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_ID, "").length()>0) {
			return RegisterErrorCode.GOTO_STEP2;
		} else {
			return RegisterErrorCode.GOTO_STEP1;
		}
	}
	
	/**
	 * Classifies strRegID before sending it. The email pattern is tried only when canEmailRegister
	 * is true. "0912345678" passes the mobile pattern (09 plus 8 digits). An owner app also
	 * accepts numbers like "0223456789#123": a leading 0, at least seven more digits, then an
	 * optional '#' or ',' with 1 to 5 digits. Any other ID is rejected with INPUT_DATA_WRONG and
	 * no request is made, unless the mode is already FB_ID.
	 */
	public void registerStep1() {
		if(strName.length() > 0)
			mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_INPUT_NAME, strName);
		if(canEmailRegister && Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", strRegID)){
			eRegMode = EnumAccountSyncType.EMAIL;
		} else if ((isOwnerApp && Pattern.matches("^0\\d{7,}([#,]\\d{1,5}){0,1}$", strRegID)) ||
				Pattern.matches("^09\\d{8}$", strRegID)){
			eRegMode = EnumAccountSyncType.CELL_PHONE;
		} else if (eRegMode != EnumAccountSyncType.FB_ID) {
			statusHandler.sendEmptyMessage(RegisterErrorCode.INPUT_DATA_WRONG.ordinal());
			return;
		}
		if (eRegMode != null)
			dataEngine.ProcessVer31Register(context, EnumNewRegisterStep.STEP1, eRegMode, this.strRegID, null, null, new RegisterStep1Handler());
		else
			statusHandler.sendEmptyMessage(RegisterErrorCode.INPUT_DATA_WRONG.ordinal());
	}
	
	/**
	 * A non-empty strUBN selects the engine overload that also carries the UBN and Oid. An empty
	 * strRegID reports STEP1_ERROR, so step 1 has to be repeated.
	 */
	public void registerStep2() {
		if(strRegID.length() > 0){
			if(strUBN.length() > 0)
				dataEngine.ProcessVer31Register(context, EnumNewRegisterStep.STEP2, eRegMode, strRegID, strRegPW, null, strUBN, strOid, new RegisterStep2Handler());
			else
				dataEngine.ProcessVer31Register(context, EnumNewRegisterStep.STEP2, eRegMode, strRegID, strRegPW, null, new RegisterStep2Handler());
		} else 
			statusHandler.sendEmptyMessage(RegisterErrorCode.STEP1_ERROR.ordinal());
	}
	
	/**
	 * An empty name sends PLEASE_INPUT_NAME and makes no request.
	 */
	public void registerStep3() {
		if(strName.length() > 0){
			dataEngine.ProcessVer31Register(context, EnumNewRegisterStep.STEP3, eRegMode, strRegID, null, strName, new UploadNameHandler());
		} 
		else
			statusHandler.sendEmptyMessage(RegisterErrorCode.PLEASE_INPUT_NAME.ordinal());
	}
	
	/**
	 * Built on the main looper, so each callback and each statusHandler message it posts runs on
	 * the UI thread.
	 */
	private class RegisterStep1Handler extends Handler {

		public RegisterStep1Handler() {
			super(Looper.getMainLooper());
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be a valid EnumProcessMessages ordinal; a value outside that range
			// makes the array index throw.
			EnumProcessMessages message = EnumProcessMessages.values()[msg.what];
			switch(message) {
			case LOAD_DONE:
				//set register id and step2
				mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_ID, strRegID);
				mShared.setPreferenceValue(SharedPreferencesSettings.PK_REGISTER_LONG_DATE, (new Date()).getTime());
				mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_LOGIN_VIA, eRegMode.name());
				switch(eRegMode) {
				case FB_ID:
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_FBID, strRegID);
					break;
				case EMAIL:
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_EMAIL, strRegID);
					break;
				case GMAIL:
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_GMAIL, strRegID);
					break;
				default:
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_PHONE_NUMBER, strRegID);
				}

				// The UI receives STEP1_SUCCESS first, then GOTO_STEP2.
				statusHandler.sendEmptyMessage(RegisterErrorCode.STEP1_SUCCESS.ordinal());
				statusHandler.sendEmptyMessage(RegisterErrorCode.GOTO_STEP2.ordinal());
				break;
			case LOADING_DATA:
				statusHandler.sendEmptyMessage(RegisterErrorCode.LOADING_DATA.ordinal());
				break;
			case LOAD_FAILED:
			case NET_UNAVAILABLE:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			default:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			}
		}
	}
	
	/**
	 * Handles the step 2 reply. A successful payload is expected as "account,password", and
	 * credentials are stored only when the split yields exactly two parts.
	 */
	private class RegisterStep2Handler extends Handler {

		public RegisterStep2Handler() {
			super(Looper.getMainLooper());
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EnumProcessMessages message = EnumProcessMessages.values()[msg.what];
			switch(message) {
			case LOAD_DONE:
				// register success
				if(msg.obj instanceof String){
					// String.split drops trailing empty parts. "acc,pw" gives 2 parts, but "acc,"
					// gives 1 and "a,b,c" gives 3, and both of those report STEP2_ERROR.
					String[] str = ((String) msg.obj).split(",");
					if (str.length != 2)
						statusHandler.sendEmptyMessage(RegisterErrorCode.STEP2_ERROR.ordinal());
					else {
						// This comparison reads the previously stored account, so it must run
						// before the new one is written below. The same account keeps its data by
						// copying it to temp. A different account has its current registration
						// data, database tables and VIP info cleared.
						if (mShared.getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "").equals(str[0]))
							SharedPreferencesSettings.copyCurrentRegisterDataToTemp(context);
						else {
							SharedPreferencesSettings.clearCurrentRegisterRelatedData(context);
							StoreAppDBUtils.clearTables();
							StoreAppUtils.clearVIPInfoNotValid();
						}
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, str[0]);
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, str[1]);
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, true);
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_COUPON_SYNC_DONE, false);
						// A name saved during step 1 or fbRegistered overrides the in-memory
						// strName.
						String strInputName = mShared.getPreferenceValue(SharedPreferencesSettings.PK_TEMP_INPUT_NAME, "");
						if (strInputName.length() > 0)
							strName = strInputName;
						// With a known name, the step 3 upload is chained here, and
						// UploadNameHandler finishes the flow.
						if(strName.length() > 0){
							dataEngine.ProcessVer31Register(context, EnumNewRegisterStep.STEP3, eRegMode, strRegID, null, strName, new UploadNameHandler());
						}
						else {
							// Without a name, temp data becomes current and STEP2_SUCCESS is sent.
							// An owner app then clears temp data with no further message. With
							// bHasStep3, the temp data is kept and GOTO_STEP3 follows. Otherwise
							// temp data is cleared and REG_PROCESS_END is sent.
							SharedPreferencesSettings.moveTempRegisterDataToCurrent(context);
							statusHandler.sendEmptyMessage(RegisterErrorCode.STEP2_SUCCESS.ordinal());
							if (isOwnerApp)
								SharedPreferencesSettings.clearAllTempRegisterData(context);
							else if (bHasStep3) {
								statusHandler.sendEmptyMessage(RegisterErrorCode.GOTO_STEP3.ordinal());
							} else {
								SharedPreferencesSettings.clearAllTempRegisterData(context);
								statusHandler.sendEmptyMessage(RegisterErrorCode.REG_PROCESS_END.ordinal());
							}
						}
					}
				} else {
					statusHandler.sendEmptyMessage(RegisterErrorCode.STEP2_ERROR.ordinal());
				}
				break;
			case LOADING_DATA:
				statusHandler.sendEmptyMessage(RegisterErrorCode.LOADING_DATA.ordinal());
				break;
			case LOAD_FAILED:
				statusHandler.sendEmptyMessage(RegisterErrorCode.STEP2_ERROR.ordinal());
				break;
			case NET_UNAVAILABLE:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			default:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
			}
		}
	}
	
	/**
	 * Completes the name upload. On success, temp data is moved to current before it is cleared,
	 * so the move has to stay first.
	 */
	private class UploadNameHandler extends Handler {

		public UploadNameHandler() {
			super(Looper.getMainLooper());
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EnumProcessMessages message = EnumProcessMessages.values()[msg.what];
			switch(message) {
			case LOADING_DATA:
				statusHandler.sendEmptyMessage(RegisterErrorCode.LOADING_DATA.ordinal());
				break;
			case LOAD_DONE:
				SharedPreferencesSettings.moveTempRegisterDataToCurrent(context);
				SharedPreferencesSettings.clearAllTempRegisterData(context);
				statusHandler.sendEmptyMessage(RegisterErrorCode.REG_PROCESS_END.ordinal());
				break;
			case LOAD_FAILED:
			case NET_UNAVAILABLE:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			default:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
			}
		}
	}
	
	/**
	 * Handles the freeGetSipSerial reply. The payload map's "Id" and "Pw" entries become the
	 * account credentials, and the certificate is marked passed without steps 1 or 2.
	 * NET_UNAVAILABLE falls to the default branch and is reported as NETWORK_ERROR.
	 */
	private class GetSipSerialHandler extends Handler {

		public GetSipSerialHandler() {
			super(Looper.getMainLooper());
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EnumProcessMessages message = EnumProcessMessages.values()[msg.what];
			switch(message) {
			case LOADING_DATA:
				statusHandler.sendEmptyMessage(RegisterErrorCode.LOADING_DATA.ordinal());
				break;
			case LOAD_DONE:
				if (msg.obj instanceof IndexLinkedHashMap) {
					IndexLinkedHashMap vip = (IndexLinkedHashMap) msg.obj;
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, (String) vip.get("Id"));
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_SIP_PASSWORD, (String) vip.get("Pw"));
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_PASS_CERTIFICATE, true);
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_COUPON_SYNC_DONE, false);
					statusHandler.sendEmptyMessage(RegisterErrorCode.REG_PROCESS_END.ordinal());
				} else {
					statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				}
				break;
			case LOAD_FAILED:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			default:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
			}
		}
	}
	
	/**
	 * An iErrorcode of 0 means the store info is usable. The headquarters account, headquarters
	 * name and own store ID are then saved, and the store's strName decides between STEP3_SUCCESS
	 * and GOTO_STEP3. Any other error code, or a payload of another type, reports CANT_GET_HQINFO.
	 */
	private class MainCompanyInfoHandler extends Handler {

		public MainCompanyInfoHandler() {
			super(Looper.getMainLooper());
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EnumProcessMessages message = EnumProcessMessages.values()[msg.what];
			switch(message) {
			case LOAD_DONE:
				if(msg.obj instanceof StoreAppStoreInfo){
					StoreAppStoreInfo storeInfo = (StoreAppStoreInfo) msg.obj;
					if(storeInfo.iErrorcode == 0){
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_HQSIPACCOUNT, storeInfo.strHQsipAccount);
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTORENAME, storeInfo.strHQName);
						mShared.setPreferenceValue(SharedPreferencesSettings.PK_OWNSTOREID, storeInfo.strSipAccount);

						if(storeInfo.strName.length() > 0){
							statusHandler.sendEmptyMessage(RegisterErrorCode.STEP3_SUCCESS.ordinal());
						} else {
							statusHandler.sendEmptyMessage(RegisterErrorCode.GOTO_STEP3.ordinal());
						}
					} else {
						statusHandler.sendEmptyMessage(RegisterErrorCode.CANT_GET_HQINFO.ordinal());
					}
				} else {
					statusHandler.sendEmptyMessage(RegisterErrorCode.CANT_GET_HQINFO.ordinal());
				}
				break;
			case LOADING_DATA:
				statusHandler.sendEmptyMessage(RegisterErrorCode.LOADING_DATA.ordinal());
				break;
			case LOAD_FAILED:
				statusHandler.sendEmptyMessage(RegisterErrorCode.CANT_GET_HQINFO.ordinal());
				break;
			case NET_UNAVAILABLE:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			default:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
			}
		}
	}
	
	/**
	 * On success, saves the VAT name, number, email domain and icon path to temporary keys and
	 * remembers the number in lastUBN. LOAD_FAILED and NET_UNAVAILABLE reset lastUBN to empty. A
	 * LOAD_DONE payload that is not a UBNInfo reports INPUT_DATA_WRONG and leaves lastUBN
	 * unchanged.
	 */
	private class QueryUBNInfoHandler extends Handler {

		public QueryUBNInfoHandler(){
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			EnumProcessMessages message = EnumProcessMessages.values()[msg.what];
			switch (message){
			case LOADING_DATA:
				statusHandler.sendEmptyMessage(RegisterErrorCode.LOADING_DATA.ordinal());
				break;
			case LOAD_DONE:
				if(msg.obj instanceof UBNInfo){
					UBNInfo info = (UBNInfo) msg.obj;
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_VAT_NAME, info.strName);
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_VAT_NUMBER, info.strUBN);
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_VAT_EMAILDOMAIN, info.strEmailDomain);
					mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_VAT_ICONPATHNAME, info.strIconPathName);
					lastUBN = info.strUBN;
					statusHandler.sendEmptyMessage(RegisterErrorCode.QUERY_UBN_SUCCESS.ordinal());
				} else
					statusHandler.sendEmptyMessage(RegisterErrorCode.INPUT_DATA_WRONG.ordinal());
				break;
			case LOAD_FAILED:
				lastUBN = "";
				statusHandler.sendEmptyMessage(RegisterErrorCode.INPUT_DATA_WRONG.ordinal());
				break;
			case NET_UNAVAILABLE:
				lastUBN = "";
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
				break;
			default:
				statusHandler.sendEmptyMessage(RegisterErrorCode.NETWORK_ERROR.ordinal());
			}
		}
	}
	
	/**
	 * Resets the in-memory registration fields and the temporary preferences. canEmailRegister,
	 * isOwnerApp, bForceInputName, bHasStep3, strRegisterMethod and the certificate flag are left
	 * as they are. Because eRegMode becomes null, the next registerStep1 proceeds only if the ID
	 * matches the email or phone pattern.
	 */
	public void dontwantregister() {
		strRegID = "";
		strRegPW = "";
		strUBN = "";
		strOid = "";
		strName = "";
		lastUBN = "";
		eRegMode = null;
		SharedPreferencesSettings.clearAllTempRegisterData(this.context);
	}
	
	/**
	 * Skips step 1 and writes the same temporary ID, login-type and FB ID keys that
	 * RegisterStep1Handler writes, though not the register date. It then starts step 2 with a null
	 * password. Storing the name in PK_TEMP_INPUT_NAME lets RegisterStep2Handler chain the step 3
	 * upload.
	 */
	public void fbRegistered(final String fbId, String fbName) {
		this.strRegID = fbId;
		this.strName = fbName;
		this.eRegMode = EnumAccountSyncType.FB_ID;
		mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_ID, strRegID);
		mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_LOGIN_VIA, eRegMode.name());
		mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_FBID, fbId);
		mShared.setPreferenceValue(SharedPreferencesSettings.PK_TEMP_INPUT_NAME, strName);
		dataEngine.ProcessVer31Register(context, EnumNewRegisterStep.STEP2, eRegMode, strRegID, null, null, new RegisterStep2Handler());
	}
	
	/**
	 * Obtains credentials directly from the engine. GetSipSerialHandler stores them and ends the
	 * flow with REG_PROCESS_END.
	 */
	public void freeGetSipSerial() {
		dataEngine.ProcessGetSipSerial(context, new GetSipSerialHandler());
	}

}
