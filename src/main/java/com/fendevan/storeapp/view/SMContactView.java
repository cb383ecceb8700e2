/*
 * Builds a framed card for one contact of a booking: a header with name, gender, remarks and a
 * round avatar, a status line, and an expandable list with one group per distinct contact method
 * and one action row under each. The constructor stores the booking model and calls init, which
 * inflates the layout, wires the header and list listeners and then calls refreshUI; changeData
 * swaps the user and refreshes again. refreshUI re-reads the order from the booking model on each
 * call and fills the header, the contact list adapter, the avatar and either the latest order log
 * or a guest status. The action handlers share the bRunningLastclick flag and write manual contact
 * status, warnings and cancellations back to the booking model, while the header and edit actions
 * hand the model to StoreAppFragmentActivity through StoreAppBookingModel.setCarriedModel.
 */
package com.fendevan.storeapp.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.R;
import com.fendevan.storeapp.StoreAppBookingInfoFragment;
import com.fendevan.storeapp.StoreAppBookingModel;
import com.fendevan.storeapp.StoreAppFragmentActivity;
import com.fendevan.storeapp.StoreManagerSelectDialog;
import com.fendevan.storeapp.StoreManagerSendWarnDialog;
import com.fendevan.storeapp.StoreManagerThreeBtnDialog;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumAccountType;
import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumManualContactStatus;
import com.fendevan.storeapp.general.datastructure.EnumOrderFrom;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.StoreAppConfig;
import com.fendevan.storeapp.general.datastructure.StoreAppFileInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppLog;
import com.fendevan.storeapp.general.datastructure.StoreAppOrder;
import com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine;
import com.fendevan.storeapp.general.utils.StoreAppDBUtils;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.HintDialogEvent;
import com.fendevan.storeapp.general.view.IDialogEvent;
import com.fendevan.storeapp.handlers.UserImageDelayLoadHandler;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A FrameLayout whose single child is the inflated contact layout; every visible value comes from
 * userInfo and the booking model sabm.
 */
public class SMContactView extends FrameLayout {
        /**
         * The hosting Activity, used to inflate views, read resources, start activities, show
         * dialogs and check isFinishing/isDestroyed before a dialog opens.
         */
        private Activity context;
        /**
         * Engine singleton taken in the constructor; finalize uses it to release the avatar
         * bitmap.
         */
        private StoreAppCustomInfoProcessEngine dataEngine;

        /**
         * Booking model that all actions write to; order is taken from it again at the start of
         * each refresh.
         */
        private StoreAppBookingModel sabm;
        private StoreAppOrder order;

        private View contactView;
        /**
         * Contact being shown; null is allowed and leaves the header untouched, gives an empty
         * method list and a blank status line.
         */
        private StoreAppGeneralUserInfo userInfo = null;

        private ContactHolder contactHolder;
        /**
         * Guard flag shared by every click handler in this view, including the three result-dialog
         * buttons; each handler returns at once while it is true and clears it when done.
         */
        private Boolean bRunningLastclick = false;
        /**
         * Created the first time "not confirmed" is tapped and reused for every later tap.
         */
        private StoreManagerThreeBtnDialog storeManagerThreeBtnDialog; //設定聯絡結果用的Dialog

        /**
         * Latest order change log row, read from the database on refresh for non-guest contacts.
         */
        private StoreAppLog mOrderLog = null;
        /**
         * One listener instance shared by the email and messenger icons of every child row.
         */
        private SendWarningOnClickListener sendWarningOnClickListener = new SendWarningOnClickListener();

        /**
         * _sabm must not be null because getOrder is called on it here; init runs last so context,
         * engine, user and model are all set before the first refreshUI.
         */
        public SMContactView(Activity context, StoreAppGeneralUserInfo userInfo, int index, StoreAppBookingModel _sabm) {
            super(context);
            this.context = context;
            dataEngine = StoreAppCustomInfoProcessEngine.GetInstance(context);
            this.userInfo = userInfo;
            this.sabm = _sabm;
            this.order = _sabm.getOrder();
            init();
        }

        /**
         * Convenience form that passes 0 for index.
         */
        public SMContactView(Activity context, StoreAppGeneralUserInfo userInfo, StoreAppBookingModel _sabm) {
            this(context, userInfo, 0, _sabm);
        }

        /**
         * Caches the child views in a ContactHolder so refreshUI and the adapter reach them
         * without lookups, then attaches the inflated layout and fills it once.
         */
        public void init() {
            contactView = View.inflate(context, R.layout.sm_cell_ordercontact, null);
            contactHolder = new ContactHolder();
            contactHolder.ll_contactheader = contactView.findViewById(R.id.ll_contactheader);
            contactHolder.tv_title = contactView.findViewById(R.id.tv_title);
            contactHolder.tv_cell_issuer = contactView.findViewById(R.id.tv_cell_issuer);
            contactHolder.tv_cell_issuergender = contactView.findViewById(R.id.tv_cell_issuergender);
            contactHolder.ll_remarks = contactView.findViewById(R.id.ll_remarks);
            contactHolder.tv_remarks = contactView.findViewById(R.id.tv_remarks);
            contactHolder.tv_logaction = contactView.findViewById(R.id.tv_logaction);
            contactHolder.iv_icon = contactView.findViewById(R.id.iv_icon);
            contactHolder.exlv_contactmethod = contactView.findViewById(R.id.exlv_contactmethod);
            // The holder is also stored as the layout's tag, the same pattern the adapter rows
            // use.
            contactView.setTag(contactHolder);

            //設置點擊欄位，跳到基本資料
            contactHolder.ll_contactheader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳到編輯模式
                    Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                    // Opens the booking info fragment in EDITING mode; the boolean extra asks it
                    // to scroll to the user name field.
                    intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                    intent.putExtra(StoreAppBookingInfoFragment.EOpMode.class.getName(), StoreAppBookingInfoFragment.EOpMode.EDITING.ordinal());
                    intent.putExtra("scrolltousername", true);
                    // The model is handed over through the static carrier, not as an intent extra,
                    // and is set before startActivity.
                    StoreAppBookingModel.setCarriedModel(sabm);
                    context.startActivity(intent);
                }
            });

            //只開一個聯絡資料，其他都收起來
            contactHolder.exlv_contactmethod.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Kept in the anonymous listener, so it survives between expands. Example: expand
                // 0 (previous -1, nothing collapsed, previous becomes 0), then expand 2 collapses
                // 0 and previous becomes 2; expanding 2 again after a manual collapse collapses
                // nothing.
                int previousGroup = -1;
                @Override
                public void onGroupExpand(int groupPosition) {
                    if(previousGroup != -1 && groupPosition != previousGroup)
                        contactHolder.exlv_contactmethod.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });

            // The layout must be in the frame before refreshUI measures the avatar view.
            addView(contactView);
            refreshUI();
        }

        public void changeData(StoreAppGeneralUserInfo userInfo) {
            this.userInfo = userInfo;
            refreshUI();
        }

        public void refreshUI() {
            // The remarks block below is hidden first and only reshown when the remarks are
            // non-empty, so a refresh with no remarks clears what an earlier user showed.
            order = sabm.getOrder();
            //移除訂單說明欄
            contactHolder.ll_remarks.setVisibility(GONE);
            if (userInfo != null) {
                contactHolder.tv_title.setText(userInfo.eType.getLocalizedString(context));
                SpannableStringBuilder strTmp = new SpannableStringBuilder();
                //取姓名
                if (userInfo.strName.length() > 0) {
                    // With an empty name, a placeholder chosen from the order's origin is shown
                    // instead.
                    strTmp.append(userInfo.strName);
                } else {
                    String strTitle = AmstUtils.getNameUnknownString(context, order.eOrderFrom);
                    strTmp.append(strTitle);
                }
                contactHolder.tv_cell_issuer.setText(strTmp);

                contactHolder.tv_cell_issuergender.setText(userInfo.getGenderProcessedTitle(context));

                //取訂單說明，若有資料才秀出來
                if (userInfo.strRemarks.length() > 0) {
                    // Remarks appear only when the string has at least one character.
                    contactHolder.ll_remarks.setVisibility(VISIBLE);
                    contactHolder.tv_remarks.setText(userInfo.strRemarks);
                }

                // The adapter is created and attached once; later refreshes only reload its data,
                // which keeps the list's expanded state handling in place.
                if (contactHolder.contactExpandableListAdapter == null) {
                    contactHolder.contactExpandableListAdapter = new ContactExpandableListAdapter(userInfo);
                    contactHolder.exlv_contactmethod.setAdapter(contactHolder.contactExpandableListAdapter);
                } else {
                    contactHolder.contactExpandableListAdapter.changeData(userInfo);
                }

                //取圓形大頭貼
                contactHolder.getImageView().measure(0, 0);
                // measure(0, 0) passes UNSPECIFIED specs, so the width comes from the view's own
                // layout and content; that width is used as both sides of the square avatar
                // bitmap.
                final int NOTIVIEW_ICONSIZE = contactHolder.getImageView().getMeasuredWidth();
                // The avatar is built only while the icon has no tag; the generated bitmap is
                // stored as the tag below, so later refreshes leave the avatar as it is.
                if (contactHolder.getImageView().getTag() == null) {
                    Bitmap circleIconBMap = null;
                    int strokeWidth, ringColor, ringFillColor, textColor;
                    // The ring stroke is 2 dp converted to pixels for this screen.
                    strokeWidth = AmstUtils.dipToPixels(context, 2.0f);

                    // Ring colour by gender: Male uses the main colour, Female its own colour, any
                    // other value gray.
                    switch (userInfo.eGender) {
                        case Male:
                            ringColor = ContextCompat.getColor(context, R.color.sm_maincolor);
                            break;
                        case Female:
                            ringColor = ContextCompat.getColor(context, R.color.sm_ring_female);
                            break;
                        default:
                            ringColor = ContextCompat.getColor(context, R.color.gray);
                    }
                    // The fill colour is passed only to the image-based avatars; the text avatars
                    // below take their own colours.
                    ringFillColor = ContextCompat.getColor(context, R.color.sm_ring_other_bg);
                    Bitmap iconBitmap;
                    // Initial used for the text avatar: the first character of the name, or an
                    // empty string when there is no name.
                    String strName = "";
                    if (userInfo.strName.length() > 0)
                        strName = userInfo.strName.substring(0, 1);

                    // Branches are tried in order: standby orders always get the standby image,
                    // even with a name; nameless self-created orders get the phone image; any
                    // other nameless contact gets the app logo; otherwise the initial is drawn.
                    // Example: name "Lin" on a StoreSelf order skips the first three branches and
                    // draws "L".
                    if (order.eOrderFrom == EnumOrderFrom.Standby) {
                        //現場候位的話，使用現場候位的圖
                        iconBitmap = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.ic_standby_lg, NOTIVIEW_ICONSIZE, NOTIVIEW_ICONSIZE);
                        circleIconBMap = AmstUtils.generateCircleMaskedImageBitmap(NOTIVIEW_ICONSIZE, strokeWidth,
                                ringColor, ringFillColor, iconBitmap);
                    } else if (userInfo.strName.length() == 0 && order.eOrderFrom == EnumOrderFrom.StoreSelf) {
                        //現場報到的話，使用手機圖
                        iconBitmap = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.ic_phone_lg, NOTIVIEW_ICONSIZE, NOTIVIEW_ICONSIZE);
                        circleIconBMap = AmstUtils.generateCircleMaskedImageBitmap(NOTIVIEW_ICONSIZE, strokeWidth,
                                ringColor, ringFillColor, iconBitmap);
                    } else if (strName.length() == 0) {
                        //使用LOGO
                        iconBitmap = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.app_logo, NOTIVIEW_ICONSIZE, NOTIVIEW_ICONSIZE);
                        circleIconBMap = AmstUtils.generateCircleMaskedImageBitmap(NOTIVIEW_ICONSIZE, strokeWidth,
                                ringColor, ringFillColor, iconBitmap);
                    } else {
                        // Apple login accounts draw the initial in the main colour over a
                        // background image cropped to the square size; all other accounts draw it
                        // in gray on white.
                        if(userInfo.eAccountLoginType == EnumAccountType.APPLE) //Apple Login用戶
                        {
                            textColor = ContextCompat.getColor(context, R.color.sm_maincolor);
                            Bitmap mIconBg = StoreAppUtils.decodeSampledBitmapFromResource(context, R.drawable.apple_gold,
                                    NOTIVIEW_ICONSIZE, NOTIVIEW_ICONSIZE);
                            // extractThumbnail centre-crops the decoded image to exactly
                            // NOTIVIEW_ICONSIZE on each side, since the decoder only samples it
                            // down.
                            iconBitmap = ThumbnailUtils.extractThumbnail(mIconBg, NOTIVIEW_ICONSIZE, NOTIVIEW_ICONSIZE);
                            circleIconBMap = AmstUtils.generateCircleMaskedTextBitmap(NOTIVIEW_ICONSIZE,
                                    strokeWidth, ringColor, iconBitmap, textColor, strName);
                        }
                        else
                        {
                            //使用名字
                            circleIconBMap = AmstUtils.generateCircleMaskedTextBitmap(NOTIVIEW_ICONSIZE,
                                    strokeWidth, ringColor, Color.WHITE, Color.GRAY, strName);
                        }
                    }
                    // The placeholder avatar is shown at once; a server image, if any, is
                    // requested afterwards.
                    contactHolder.getImageView().setImageBitmap(circleIconBMap);
                    // Storing the bitmap as the tag marks the avatar as built and keeps a
                    // reference to it.
                    contactHolder.getImageView().setTag(circleIconBMap);

                    String strFilename = null;
                    //有伺服器ID才載入大頭貼
                    if (userInfo.iServerDbId > 0)
                        strFilename = context.getString(R.string.filanme_user_icon_prefix) + userInfo.iServerDbId + ".jpg";

                    // A server picture is requested only when iServerDbId is above zero; the name
                    // is the prefix string, the id and ".jpg", and the URL is the assets image
                    // base plus "/" plus that name.
                    if (strFilename != null && strFilename.length() > 0) {
                        try {
                            // The file info is bound to the avatar ImageView so the engine can
                            // place the downloaded image into it.
                            StoreAppFileInfo fInfo = new StoreAppFileInfo(strFilename, contactHolder.getImageView(), false);
                            // The delay-load handler gets the order and the activity; loading runs
                            // through the shared engine rather than this view.
                            StoreAppCustomInfoProcessEngine.GetInstance(context).ProcessImage(context, fInfo,
                                    new URL(StoreAppConfig.getYumiiAssetsImagesUrl() + "/" + strFilename),
                                    1, true,
                                        new UserImageDelayLoadHandler(context, order, false));
                        } catch (MalformedURLException e) {
                            // On a malformed URL the stack trace is printed and the placeholder
                            // avatar stays.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (contactHolder.contactExpandableListAdapter == null) {
                    // With no user a fresh StoreAppGeneralUserInfo is passed instead of null,
                    // because the adapter reads info.alContactMethod directly.
                    contactHolder.contactExpandableListAdapter = new ContactExpandableListAdapter(new StoreAppGeneralUserInfo());
                    contactHolder.exlv_contactmethod.setAdapter(contactHolder.contactExpandableListAdapter);
                } else {
                    contactHolder.contactExpandableListAdapter.changeData(new StoreAppGeneralUserInfo());
                }
            }

            // The status line is reset to gray and empty before one of the branches below fills
            // it.
            contactHolder.tv_logaction.setTextColor(ContextCompat.getColor(context, R.color.gray));
            contactHolder.tv_logaction.setText("");

            // Without a user there is no order log or guest state to show.
            if (userInfo == null)
                return;

            // Non-guest contacts show the latest change log of the order; guests show their own
            // order state instead.
            if(userInfo.eType != EnumContactType.GUEST)
            {
                // The query is by order id and may return null; only the first row is read.
                Cursor orderLogInfo = StoreAppDBUtils.queryOrderChangeLog(order.orderId);
                if (orderLogInfo != null) {
                    // moveToFirst is false for an empty cursor, in which case no log is read here.
                    if (orderLogInfo.moveToFirst()) {
                        mOrderLog = StoreAppDBUtils.getOrderChangeLog(orderLogInfo);
                    }
                    // The cursor is closed whether or not it had a row.
                    orderLogInfo.close();
                }

                // The status line is the formatted log date, a space, and the localized action
                // name.
                if (mOrderLog != null) {
                    String logstr = AmstUtils.formattedDateTime(mOrderLog.cDate, null, true)
                            + " " + mOrderLog.eActionId.getLocalizedString(context);
                    contactHolder.tv_logaction.setText(logstr);
                }
            }
            else //訪客
            {
                // Guest state picks text and colour: Canceled stays gray, NotDecided uses the main
                // colour, Reserved orange; any other state leaves the line empty.
                switch (userInfo.orderState)
                {
                    case Canceled:
                        contactHolder.tv_logaction.setText(context.getString(R.string.smcv_guest_canceled));
                        break;
                    case NotDecided:
                        contactHolder.tv_logaction.setTextColor(ContextCompat.getColor(context, R.color.sm_maincolor));
                        contactHolder.tv_logaction.setText(context.getString(R.string.smcv_guest_notyet));
                        break;
                    case Reserved:
                        contactHolder.tv_logaction.setTextColor(ContextCompat.getColor(context, R.color.sm_orange));
                        contactHolder.tv_logaction.setText(context.getString(R.string.smcv_guest_reserved));
                        break;
                }
            }
        }

        /**
         * View cache for the card's header and list; getImageView exposes the avatar view used by
         * refreshUI and finalize.
         */
        public class ContactHolder implements IimageCellHolder {
            public LinearLayout ll_contactheader;
            public TextView tv_title = null;
            public TextView tv_cell_issuer = null;
            public TextView tv_cell_issuergender = null;
            public TextView tv_logaction = null;
            public LinearLayout ll_remarks = null;
            public TextView tv_remarks = null;
            private ImageView iv_icon = null; //標記標頭的icon
            public ExpandableListView exlv_contactmethod = null;
            /**
             * Set by refreshUI on the first fill and reused on every later refresh.
             */
            public ContactExpandableListAdapter contactExpandableListAdapter = null;
            private StoreAppGeneralUserInfo info;

            public ContactHolder() {

            }

            @Override
            public ImageView getImageView() {
                return iv_icon;
            }
        }

        //這個適配器用來秀Contact method的細節
        private class ContactExpandableListAdapter extends BaseExpandableListAdapter {
            /**
             * The user whose contact methods are listed; replaced on each changeData.
             */
            private StoreAppGeneralUserInfo info; //account有聯絡方式存在info的arraylist裡
            /**
             * Filtered, de-duplicated and sorted copy of the user's methods; each entry is one
             * group with one child.
             */
            ArrayList<ContactMethod> alContactMethod = new ArrayList<ContactMethod>();

            public ContactExpandableListAdapter(StoreAppGeneralUserInfo _info) {
                changeData(_info);
            }

            /**
             * Rebuilds the list from scratch and notifies the list view, so it can be called with
             * a new or the same user.
             */
            public void changeData(StoreAppGeneralUserInfo _info) {
                info = _info;
                alContactMethod.clear();
                // Reads info.alContactMethod directly, so _info and that list must not be null.
                for (int i = 0; i < info.alContactMethod.size(); i++) {
                    ContactMethod mCM = info.alContactMethod.get(i);
                    // Only FB, EMAIL, GMAIL, MOBILE and ORDER_PHONE entries with a non-empty
                    // param1 are kept; all other types are dropped.
                    if ((mCM.eType == EnumContactMethod.FB || mCM.eType == EnumContactMethod.EMAIL || mCM.eType == EnumContactMethod.GMAIL || mCM.eType == EnumContactMethod.MOBILE
                    || mCM.eType == EnumContactMethod.ORDER_PHONE) && mCM.param1.length() > 0) {
                        //過濾重複的contact
                        boolean bfound = false;
                        // Duplicates are matched on param1 alone, ignoring case and type. Example:
                        // a MOBILE and an ORDER_PHONE entry with the same number become one group;
                        // the first one met is kept.
                        Iterator<ContactMethod> it = alContactMethod.iterator();
                        while (it.hasNext()) {
                            ContactMethod nCM = it.next();
                            if (nCM.param1.equalsIgnoreCase(mCM.param1)) {
                                // When a later duplicate is verified, the kept entry becomes
                                // verified. The kept entry is the object from info.alContactMethod
                                // itself, so that list's item changes too.
                                bfound = true;
                                //重疊的若已認證，Group會秀出已認證的Icon(param1)，所以可直接複寫Verified狀態
                                if(mCM.eVerified == EnumYesNo.YES)
                                    nCM.eVerified = mCM.eVerified;
                                break;
                            }
                        }
                        // An entry with a new param1 is added in its original order.
                        if (!bfound)
                            alContactMethod.add(mCM);
                    }
                }
                //把未認證的排到後面
                Collections.sort(alContactMethod, new Comparator<ContactMethod>() {
                    // Puts verified entries before unverified ones; every other pair compares
                    // equal. Collections.sort is stable, so for example [NO a, YES b, NO c]
                    // becomes [YES b, NO a, NO c].
                    @Override
                    public int compare(ContactMethod fruit1, ContactMethod fruit2) {
                        if (fruit1.eVerified == EnumYesNo.NO && fruit2.eVerified == EnumYesNo.YES)
                            return 1;
                        else if (fruit2.eVerified == EnumYesNo.NO && fruit1.eVerified == EnumYesNo.YES)
                            return -1;
                        else
                            return 0;
                    }
                });
                // Tells the list view to rebuild its groups after the data change.
                this.notifyDataSetChanged();
            }

            @Override
            public int getGroupCount() {
                // One group per entry in the filtered list.
                return alContactMethod.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Each method has exactly one child, its action row.
                return 1;
            }

            @Override
            public Object getGroup(int groupPosition) {
                // Group and child objects are not exposed; the views read alContactMethod by
                // position instead.
                return null;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Every id is 0, which fits hasStableIds returning false.
                return 0;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            /**
             * Builds or recycles a group row showing the method's value, a verified label for
             * valid phone numbers, an expand arrow and a type icon.
             */
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                GroupCellHolder mHolder;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.sm_cell_contact_group, null);
                    mHolder = new GroupCellHolder();
                    convertView.setTag(mHolder);

                    mHolder.tv_title = convertView.findViewById(R.id.tv_title);
                    mHolder.iv_icon = convertView.findViewById(R.id.iv_icon);
                    mHolder.iv_spinner = convertView.findViewById(R.id.iv_spinner);
                } else {
                    mHolder = (GroupCellHolder) convertView.getTag();
                }

                // The group position indexes the sorted list built in changeData.
                ContactMethod mContactInfo = alContactMethod.get(groupPosition);
                try {
                    // Every value is run through the phone parser with Taiwan as default region;
                    // for a valid number the title is the national format plus a verified or
                    // not-verified label.
                    PhoneNumberUtil mPhoneUtils = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber mps = mPhoneUtils.parseAndKeepRawInput(mContactInfo.param1, Locale.TAIWAN.getCountry());
                    StringBuilder strTmp = new StringBuilder();
                    strTmp.append(mPhoneUtils.format(mps, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                    if(mContactInfo.eVerified == EnumYesNo.NO)
                        strTmp.append(" (").append(context.getString(R.string.mobile_not_verified)).append(")");
                    else
                        strTmp.append(" (").append(context.getString(R.string.mobile_verified)).append(")");

                    // Parsed but invalid numbers show the raw param1 without a label.
                    if (mPhoneUtils.isValidNumber(mps)) {
                        mHolder.tv_title.setText(strTmp, TextView.BufferType.SPANNABLE);
                    } else {
                        mHolder.tv_title.setText(mContactInfo.param1);
                    }
                } catch (Exception e) {
                    // Values that fail to parse, such as an email address with no digits, also
                    // show the raw param1.
                    mHolder.tv_title.setText(mContactInfo.param1);
                }

                // The arrow points up while the group is expanded and down otherwise.
                if (isExpanded)
                    mHolder.iv_spinner.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.g137_arc_btn_arrow_up));
                else
                    mHolder.iv_spinner.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.g137_arc_btn_arrow_down));

                // MOBILE and ORDER_PHONE pick the phone icon by verified state; GMAIL and any
                // other type clear the icon so a recycled row keeps no old one.
                switch (mContactInfo.eType) {
                    case FB:
                        mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_messenger));
                        break;
                    case EMAIL:
                        mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sm_main_icon_message));
                        break;
                    case MOBILE:
                    case ORDER_PHONE:
                        if(mContactInfo.eVerified == EnumYesNo.YES)
                            mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_mobile));
                        else
                            mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_mobile_notverified));
                        break;
                    default:
                        mHolder.iv_icon.setImageDrawable(null);
                        break;
                }
                return convertView;
            }

            /**
             * Builds or recycles the action row under a group: a manual contact icon and title
             * that depend on the method type, plus the confirm, edit, cancel and not-confirmed
             * actions.
             */
            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                ChildCellHolder mHolder;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.sm_cell_contact_child, null);
                    mHolder = new ChildCellHolder();
                    convertView.setTag(mHolder);

                    mHolder.ll_manual = convertView.findViewById(R.id.ll_manual);
                    mHolder.iv_icon = convertView.findViewById(R.id.iv_icon);
                    mHolder.ll_notiaction = convertView.findViewById(R.id.ll_notiaction);
                    mHolder.tv_manualtitle = convertView.findViewById(R.id.tv_manualtitle);
                    mHolder.tv_confirmed = convertView.findViewById(R.id.tv_confirmed);
                    mHolder.tv_edit = convertView.findViewById(R.id.tv_edit);
                    mHolder.tv_ordercancel = convertView.findViewById(R.id.tv_ordercancel);
                    mHolder.tv_notconfirmed = convertView.findViewById(R.id.tv_notconfirmed);
                } else {
                    mHolder = (ChildCellHolder) convertView.getTag();
                }

                ContactMethod mContactInfo = alContactMethod.get(groupPosition);
                // Visibility and listeners are set in every branch because recycled rows may have
                // been bound to another type.
                switch (mContactInfo.eType) {
                    case EMAIL:
                    {
                        mHolder.ll_manual.setVisibility(VISIBLE);
                        mHolder.iv_icon.setVisibility(VISIBLE);

                        //email無動態通知開關的功能
                        mHolder.ll_notiaction.setVisibility(GONE);
                        mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_contact_email));

                        // The address must match this pattern before email sending is offered: a
                        // local part of letters, digits, _, -, + and dots, an @, domain labels,
                        // and a last label of two or more letters.
                        String strEmailToValidate = mContactInfo.param1;
                        boolean bValidFormat = Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", strEmailToValidate);
                        //若檢驗格式正確才執行聯絡
                        if(bValidFormat)
                        {
                            mHolder.tv_manualtitle.setText(context.getString(R.string.smcf_manualsendemail));
                            // A valid address opens the send-warning dialog when the icon is
                            // tapped.
                            mHolder.iv_icon.setOnClickListener(sendWarningOnClickListener);
                        }
                        else
                        {
                            mHolder.tv_manualtitle.setText(context.getString(R.string.smcf_cantsendemail));
                            // The listener is cleared so a recycled row does not keep an old
                            // handler for an address that cannot be used.
                            mHolder.iv_icon.setOnClickListener(null);
                        }
                        break;
                    }
                    case MOBILE:
                    case ORDER_PHONE:
                    {
                        // Phone methods show the manual menu and the notification action block.
                        mHolder.ll_manual.setVisibility(VISIBLE);
                        mHolder.iv_icon.setVisibility(VISIBLE);

                        mHolder.ll_notiaction.setVisibility(VISIBLE);
                        mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_contact_tel));
                        // Final copy so the lambda below can capture this row's method.
                        final ContactMethod mPhone = mContactInfo;
                        // The phone icon lets the user choose between a text message and a call.
                        mHolder.iv_icon.setOnClickListener(v -> new StoreManagerSelectDialog(context, "", mPhone.param1,
                                context.getString(R.string.smcf_manualsendsms), context.getString(R.string.smcf_manualdial),
                                true, new DialDialogEvent(mPhone)).show());
                        // The row title reads as the dial action even though the icon offers both
                        // text and call.
                        mHolder.tv_manualtitle.setText(context.getString(R.string.smcf_manualdial));
                        break;
                    }
                    // Messenger rows use the shared send-warning listener, like a valid email.
                    case FB: {
                        mHolder.ll_manual.setVisibility(VISIBLE);
                        mHolder.iv_icon.setVisibility(VISIBLE);

                        mHolder.ll_notiaction.setVisibility(VISIBLE);
                        mHolder.iv_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_messenger));

                        mHolder.iv_icon.setOnClickListener(sendWarningOnClickListener);
                        mHolder.tv_manualtitle.setText(context.getString(R.string.smcf_manualsendsms));
                        break;
                    }
                    // GMAIL entries pass the adapter filter but land here, so their child shows
                    // neither menu.
                    default:
                        mHolder.ll_manual.setVisibility(GONE);
                        mHolder.ll_notiaction.setVisibility(GONE);
                        break;
                }

                //確認聯絡
                mHolder.tv_confirmed.setOnClickListener(new OnClickListener() {
                    // These handlers ignore the row position; every row acts on the whole booking
                    // through sabm.
                    @Override
                    public void onClick(View v) {
                        if (bRunningLastclick)
                            return;
                        bRunningLastclick = true;
                        //設為已確認
                        sabm.setManualContactStatus(EnumManualContactStatus.CONFIRMED);
                        // After marking the booking CONFIRMED, a toast confirms the change.
                        String confirmedMsg = context.getResources().getString(R.string.smcf_setconfirmed);
                        StoreAppUtils.showToast(context, confirmedMsg);
                        bRunningLastclick = false;
                    }
                });

                //修改訂單資訊
                mHolder.tv_edit.setOnClickListener(new OnClickListener() {
                    // Unlike the header, no EDITING mode or scroll extra is added; the model goes
                    // through the carrier before the activity starts.
                    @Override
                    public void onClick(View v) {
                        if (bRunningLastclick)
                            return;
                        bRunningLastclick = true;
                        StoreAppBookingModel.setCarriedModel(sabm);
                        Intent intent = new Intent(context, StoreAppFragmentActivity.class);
                        intent.putExtra(StoreAppFragmentActivity.FRAGMENTCLASSNAME, StoreAppBookingInfoFragment.class.getName());
                        context.startActivity(intent);
                        bRunningLastclick = false;
                    }
                });

                //取消訂單
                mHolder.tv_ordercancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bRunningLastclick)
                            return;
                        bRunningLastclick = true;
                        // Cancellation is left entirely to the booking model.
                        sabm.ProcessSendOrderCancel();
                        bRunningLastclick = false;
                    }
                });

                // Opens the three-button dialog for recording why manual contact failed.
                mHolder.tv_notconfirmed.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (bRunningLastclick)
                            return;
                        bRunningLastclick = true;
                        // The dialog and its button handlers are built once; later taps only show
                        // it again.
                        if (storeManagerThreeBtnDialog == null) {
                            SpannableStringBuilder strTitle = new SpannableStringBuilder(context.getString(R.string.warning));
                            SpannableStringBuilder strMsg = new SpannableStringBuilder(context.getString(R.string.smcf_manualcontactfailedtitle));
                            SpannableStringBuilder strDenial1 = new SpannableStringBuilder(context.getString(R.string.smcf_manualcontactfailed1));
                            SpannableStringBuilder strDenial2 = new SpannableStringBuilder(context.getString(R.string.smcf_manualcontactfailed2));
                            SpannableStringBuilder strDenial3 = new SpannableStringBuilder(context.getString(R.string.smcf_manualcontactfailed3));
                            // The three buttons map, left to right, to NORESPONSE, AFK and NOTME.
                            storeManagerThreeBtnDialog = new StoreManagerThreeBtnDialog(context, strTitle, strMsg, strDenial1, strDenial2, strDenial3, true);
                            storeManagerThreeBtnDialog.setLeftBtnOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The outer handler clears the flag right after show, so these
                                    // buttons are not blocked by it while the dialog is open.
                                    if (bRunningLastclick)
                                        return;
                                    bRunningLastclick = true;
                                    // Each button sets its status on the model, shows its own
                                    // toast and dismisses the shared dialog.
                                    sabm.setManualContactStatus(EnumManualContactStatus.NORESPONSE);
                                    String failedMsg1 = context.getResources().getString(R.string.smcf_setmanualcontactfailed1);
                                    StoreAppUtils.showToast(context, failedMsg1);
                                    storeManagerThreeBtnDialog.dismiss();
                                    bRunningLastclick = false;
                                }
                            });
                            storeManagerThreeBtnDialog.setCenterBtnOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (bRunningLastclick)
                                        return;
                                    bRunningLastclick = true;
                                    sabm.setManualContactStatus(EnumManualContactStatus.AFK);
                                    String failedMsg2 = context.getResources().getString(R.string.smcf_setmanualcontactfailed2);
                                    StoreAppUtils.showToast(context, failedMsg2);
                                    storeManagerThreeBtnDialog.dismiss();
                                    bRunningLastclick = false;
                                }
                            });
                            storeManagerThreeBtnDialog.setRightBtnOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (bRunningLastclick)
                                        return;
                                    bRunningLastclick = true;
                                    sabm.setManualContactStatus(EnumManualContactStatus.NOTME);
                                    String failedMsg3 = context.getResources().getString(R.string.smcf_setmanualcontactfailed3);
                                    StoreAppUtils.showToast(context, failedMsg3);
                                    storeManagerThreeBtnDialog.dismiss();
                                    bRunningLastclick = false;
                                }
                            });
                        }
                        // show returns at once; the flag is cleared straight after, not when a
                        // button is pressed.
                        storeManagerThreeBtnDialog.show();
                        bRunningLastclick = false;
                    }
                });
                return convertView;
            }

            /**
             * Child rows are not selectable; only their inner views react to taps.
             */
            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }
        }

        /**
         * Left sends to the number through ACTION_SENDTO (smsto:) in compose mode. Right opens the
         * dialer. Both trim and URL-encode the number before adding the prefix string. If no app
         * handles the intent, a toast is shown instead.
         */
        private class DialDialogEvent implements IDialogEvent {
            private ContactMethod contactMethod;

            /**
             * Keeps the method whose param1 both dialog actions use.
             */
            public DialDialogEvent(ContactMethod contactMethod) {
                this.contactMethod = contactMethod;
            }

            @Override
            public void doLeftEvent() {
                // ACTION_SENDTO with the messaging URI prefix from resources, not a dial intent.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                String trim_call_to = StoreAppUtils.TrimPhoneNumber(contactMethod.param1);
                String call_to = Uri.encode(trim_call_to);
                intent.setData(Uri.parse(context.getString(R.string.sms_action_url_prefix) + call_to));
                // Extra asking the messaging app to open in compose mode.
                intent.putExtra("compose_mode", true);
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    StoreAppUtils.showToast(context,
                            context.getResources().getString(R.string.hasnocallfeature));
                }
            }

            @Override
            public void doRightEvent() {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String trim_call_to = StoreAppUtils.TrimPhoneNumber(contactMethod.param1);
                String call_to = Uri.encode(trim_call_to);
                intent.setData(Uri.parse(context.getString(R.string.dial_action_url_prefix) + call_to));
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    StoreAppUtils.showToast(context,
                            context.getResources().getString(R.string.hasnocallfeature));
                }
            }
        }

        /**
         * Opens the dialer for a fixed number with the same trim, encode and prefix steps as
         * DialDialogEvent's right action.
         */
        private class DialOnClickListener implements OnClickListener {
            private String strTel;

            public DialOnClickListener(String strTel) {
                this.strTel = strTel;
            }

            @Override
            public void onClick(View v) {
                // If no activity handles the intent, a toast is shown instead of a crash.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String trim_call_to = StoreAppUtils.TrimPhoneNumber(strTel);
                String call_to = Uri.encode(trim_call_to);
                intent.setData(Uri.parse(context.getString(R.string.dial_action_url_prefix) + call_to));
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    StoreAppUtils.showToast(context,
                            context.getResources().getString(R.string.hasnocallfeature));
                }
            }
        }

        /**
         * Opens the send-warning dialog for the current order; the sent count on the model goes up
         * only when the dialog is confirmed.
         */
        private class SendWarningOnClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                if (bRunningLastclick)
                    return;
                bRunningLastclick = true;
                // The dialog is shown only while the activity is neither finishing nor destroyed
                // and a booking model exists.
                if (!context.isFinishing() && !context.isDestroyed() && sabm != null) {
                    StoreManagerSendWarnDialog mSendWarnDialog =
                            new StoreManagerSendWarnDialog(context, sabm.getOrder(), new HintDialogEvent() {
                                @Override
                                public void doConfirm() {
                                    // Runs only on confirm, then shows the request-done toast.
                                    sabm.addWarnSentCount();
                                    String failedMsg = context.getString(R.string.sb_sendwarnrequestdone);
                                    StoreAppUtils.showToast(context, failedMsg);
                                }
                            });
                    mSendWarnDialog.show();
                }
                bRunningLastclick = false;
            }
        }

        /**
         * Maps a notification switch to the order's FB, email or SMS flag and shows a toast for
         * the new state.
         */
        private class SwNotiOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
            /**
             * Chooses which order flag the switch controls; NONE until the constructor sets it.
             */
            private EnumContactMethod eContactMethod = EnumContactMethod.NONE;

            public SwNotiOnCheckedChangeListener(EnumContactMethod eContactMethod) {
                super();
                this.eContactMethod = eContactMethod;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String resultMessage = null;
                // Only FB, EMAIL and MOBILE change a flag; any other type, ORDER_PHONE included,
                // changes nothing and shows no toast. Example: a MOBILE switch turned on sets
                // eSmsNoti to YES and shows the SMS-on message.
                switch (eContactMethod) {
                    case FB:
                        order.eFBMsgNoti = isChecked ? EnumYesNo.YES : EnumYesNo.NO;
                        resultMessage = isChecked ? context.getResources().getString(R.string.smcf_setfbmautonotion) :
                                context.getResources().getString(R.string.smcf_setfbmautonotioff);
                        break;
                    case EMAIL:
                        order.eEmailNoti = isChecked ? EnumYesNo.YES : EnumYesNo.NO;
                        resultMessage = isChecked ? context.getResources().getString(R.string.smcf_setemailautonotion) :
                                context.getResources().getString(R.string.smcf_setemailautonotioff);
                        break;
                    case MOBILE:
                        order.eSmsNoti = isChecked ? EnumYesNo.YES : EnumYesNo.NO;
                        resultMessage = isChecked ? context.getResources().getString(R.string.smcf_setsmsautonotion) :
                                context.getResources().getString(R.string.smcf_setsmsautonotioff);
                        break;
                }
                if (resultMessage != null)
                    StoreAppUtils.showToast(context, resultMessage);
                // The model is marked changed on every switch change, even when no flag was set.
                sabm.setDataChanged(true);
            }
        }

        /**
         * View cache for a contact method group row.
         */
        public class GroupCellHolder {
            public TextView tv_title;
            public ImageView iv_icon;
            public ImageView iv_spinner;
        }

        /**
         * View cache for a child action row; its fields are rebound on every getChildView call.
         */
        public class ChildCellHolder {
            //動作選單
            public LinearLayout ll_manual;
            public ImageView iv_icon;

            //手動聯絡通知選單
            public LinearLayout ll_notiaction;
            public TextView tv_manualtitle, tv_confirmed, tv_edit, tv_ordercancel, tv_notconfirmed;
        }

        /**
         * When the view is collected, the engine recycles the avatar's bitmap through the holder's
         * image view.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            dataEngine.RecycleImageViewBitmap(contactHolder.getImageView());
        }
    }
