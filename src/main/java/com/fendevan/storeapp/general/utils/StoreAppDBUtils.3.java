package com.fendevan.storeapp.general.utils;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.fendevan.storeapp.general.datastructure.ContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumAccountType;
import com.fendevan.storeapp.general.datastructure.EnumContactType;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.OrderState;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactGroupTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.db.StoreAppDBHelper;
import java.util.ArrayList;
import java.util.Arrays;

public class StoreAppDBUtils {
    private static SQLiteDatabase db;

    public static void insertContactsToDB(ArrayList<StoreAppGeneralUserInfo> arrContacts) {
        // Null or empty input is a no-op, so nothing is inserted and no ids are assigned.
        if (arrContacts == null || arrContacts.size() <= 0)
            return;

        for (int iIndex = 0; iIndex < arrContacts.size(); iIndex++) {
            StoreAppGeneralUserInfo contact = arrContacts.get(iIndex);
            ContentValues value = new ContentValues();
            putContactValues(value, arrContacts.get(iIndex));
            Uri resultUrl = StoreAppContentProvider.resolver.insert(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), value);

            try {
                // The provider's insert Uri ends in the new row id; a null Uri or a non-numeric
                // last segment lands in the catch and marks the contact with _id -1.
                contact._id = Integer.parseInt(resultUrl.getLastPathSegment());
            } catch (Exception ex) {
                ex.printStackTrace();
                contact._id = -1;
            }
        }
    }

    private static void putContactValues(ContentValues values, StoreAppGeneralUserInfo contactInfo) {
        values.put(StoreAppContactTable.eColumns.SERVER_DBID.name(), contactInfo.iServerDbId);
        values.put(StoreAppContactTable.eColumns.NAME.name(), contactInfo.strName);
        // Account, alias, SIP accounts and icon URL are only written when non-empty, so these
        // columns keep their database default instead of an empty string; these fields must be
        // non-null or length() throws.
        if (contactInfo.strAccount.length() > 0)
            values.put(StoreAppContactTable.eColumns.ACCOUNT.name(), contactInfo.strAccount);
        if (contactInfo.strAlias.length() > 0)
            values.put(StoreAppContactTable.eColumns.ALIAS.name(), contactInfo.strAlias);
        if (contactInfo.getAllSipAccount().size() > 0)
            values.put(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name(), StoreAppUtils.ArrayListToDelimiterString(contactInfo.getAllSipAccount()));
        if (contactInfo.strIconUrl.length() > 0)
            values.put(StoreAppContactTable.eColumns.ICONURL.name(), contactInfo.strIconUrl);
        // Enum fields are stored as ordinals, so reordering any of these enums changes the meaning
        // of rows already in the database.
        values.put(StoreAppContactTable.eColumns.E_TYPE.name(), contactInfo.eType.ordinal());
        values.put(StoreAppContactTable.eColumns.UID.name(), contactInfo.strUid);
        if (contactInfo.cBirthday != null)
            values.put(StoreAppContactTable.eColumns.C_BIRTHDAY.name(), StoreAppUtils.getISOUTCString(contactInfo.cBirthday));
        values.put(StoreAppContactTable.eColumns.STR_HQSIPACCOUNT.name(), contactInfo.strHQSipAccount);
        values.put(StoreAppContactTable.eColumns.STR_TITLE.name(), contactInfo.strTitle);
        values.put(StoreAppContactTable.eColumns.STR_BRANDNAME.name(), contactInfo.strBrandName);
        values.put(StoreAppContactTable.eColumns.STR_STORENAME.name(), contactInfo.strStoreName);
        values.put(StoreAppContactTable.eColumns.STR_STOREID.name(), contactInfo.strStoreId);
        // eGender is the only enum checked for null; the other enum fields must be set or
        // ordinal() throws.
        if (contactInfo.eGender != null)
            values.put(StoreAppContactTable.eColumns.E_GENDER.name(), contactInfo.eGender.ordinal());
        values.put(StoreAppContactTable.eColumns.E_PERMBOOKING.name(), contactInfo.ePermBooking.ordinal());
        values.put(StoreAppContactTable.eColumns.E_PERMVIEWREPORT.name(), contactInfo.ePermViewReport.ordinal());
        values.put(StoreAppContactTable.eColumns.E_PERMSTOREINFOEDIT.name(), contactInfo.ePermStoreInfoEdit.ordinal());
        values.put(StoreAppContactTable.eColumns.STR_PARENTORDERID.name(), contactInfo.strParentOrderId);
        values.put(StoreAppContactTable.eColumns.STR_SUBORDERID.name(), contactInfo.strSubOrderId);
        values.put(StoreAppContactTable.eColumns.E_ORDERSTATE.name(), contactInfo.orderState.ordinal());
        values.put(StoreAppContactTable.eColumns.E_RECVFBMSG.name(), contactInfo.eReceiveFBMsg.ordinal());
        values.put(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.name(), contactInfo.toDBStoreString());
        // add remark to database
        values.put(StoreAppContactTable.eColumns.STR_REMARKS.name(), contactInfo.strRemarks);
        values.put(StoreAppContactTable.eColumns.E_LOGINTYPE.name(), contactInfo.eAccountLoginType.ordinal());

        values.put(StoreAppContactTable.eColumns.E_MOBILEVERIFIED.name(), contactInfo.getMobileVerified().ordinal());
        values.put(StoreAppContactTable.eColumns.I_USER_MAIN_ID.name(), contactInfo.iUserMainId);
    }

    public static void deleteContactsInDB() {
        StoreAppContentProvider.resolver.delete(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME), null, null);
    }
    public static ArrayList<StoreAppGeneralUserInfo> getGroupMembersFromDB(String strParentOrderId)
    {
        ArrayList<StoreAppGeneralUserInfo> alContacts = new ArrayList<StoreAppGeneralUserInfo>();
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        // sbWhere is always empty at this point, so the first separator is never appended; the
        // check only keeps each clause block independent of order.
        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        // String.valueOf turns a null id into the literal text "null", so the query then looks for
        // that string rather than failing.
        alArgs.add(String.valueOf(strParentOrderId));

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
        alArgs.add(String.valueOf(EnumContactType.GUEST.ordinal()));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), StoreAppContactTable.eColumns._id.name());

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    StoreAppGeneralUserInfo contact = getContacts(c);
                    alContacts.add(contact);
                } while (c.moveToNext());
            }
            c.close();
        }

        return alContacts;
    }
    
    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(String pSipUri)
	{
    	return getUserInfoFromContactDB("", pSipUri, EnumContactType.NONE);
	}
    
    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(String strParentOrderId, String pSipUri)
    {
    	return getUserInfoFromContactDB(strParentOrderId, pSipUri, EnumContactType.NONE);
    }

    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(String strParentOrderId, String pSipUri, EnumContactType eContactType)
    {
        StoreAppGeneralUserInfo contactInfo = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();
        // rows that have a SIP account are sorted first
        String sortOrder = String.format(" CASE WHEN %s = '' THEN 1 ELSE 2 END DESC ", StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name());

        // An empty or null URI returns null before any query, because "%%" would match every row.
        if (pSipUri == null || pSipUri.length() == 0) {
            return contactInfo;
        }
        if (strParentOrderId == null)
        	strParentOrderId = "";
        if (eContactType == null)
        	eContactType = EnumContactType.NONE;

        sbWhere.append(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name()).append(" LIKE ? ");
        // The account is wrapped in % so it matches anywhere inside the comma-joined list; a short
        // value such as "12" also matches "1234", and a % or _ inside pSipUri acts as a wildcard.
        alArgs.add("%" + pSipUri + "%");

        if (sbWhere.length() > 0) {
            sbWhere.append(" OR ");
        }
        sbWhere.append(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.name()).append(" LIKE ? ");
        alArgs.add("%" + pSipUri + "%");

        if (sbWhere.length() > 0) {
            sbWhere.append(" OR ");
        }
        // Without brackets, SQL AND binds tighter than OR, so the parent order and type filters
        // apply only to the NAME match; a SIP account or contact method LIKE match returns rows
        // from any order and any type.
        sbWhere.append(StoreAppContactTable.eColumns.NAME.name()).append(" =? ");
        alArgs.add(pSipUri);

        sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        alArgs.add(strParentOrderId);

        sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
        alArgs.add(String.valueOf(eContactType.ordinal()));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), sortOrder);

        if (c != null) {
            // moveToFirst already returns false on an empty cursor; the count check is an extra
            // guard with the same result.
            if (c.moveToFirst() && c.getCount() > 0) {
                // Only the first row of the sorted result is used; when several contacts match,
                // the sort order decides which one wins.
                contactInfo = getContacts(c);
            }
            c.close();
        }

        return contactInfo;
    }

    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(int iContactId) {
        StoreAppGeneralUserInfo contactInfo = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sbWhere.append(StoreAppContactTable.eColumns._id.name()).append(" =? ");
        alArgs.add(String.valueOf(iContactId));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), null);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                contactInfo = getContacts(c);
            }
            c.close();
        }

        return contactInfo;
    }

    public static ArrayList<StoreAppGeneralUserInfo> getUserInfoFromContactDB(String strParentOrderId, EnumContactType contactType) {
        ArrayList<StoreAppGeneralUserInfo> arrContacts = new ArrayList<StoreAppGeneralUserInfo>();
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_TYPE.name()).append(" =? ");
        alArgs.add(String.valueOf(contactType.ordinal()));

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        alArgs.add(strParentOrderId);

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), StoreAppContactTable.eColumns._id.name());

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                // Rows are read until the cursor passes the last row, ordered by _id so results
                // follow insertion order.
                while (!c.isAfterLast()) {
                    arrContacts.add(getContacts(c));
                    c.moveToNext();
                }
            }
            c.close();
        }

        return arrContacts;
    }

    public static StoreAppGeneralUserInfo getUserInfoFromContactDB(StoreAppGeneralUserInfo contact) {
        StoreAppGeneralUserInfo contactInfo = null;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        if (contact == null)
            return null;

        // Each SIP account and non-empty contact method adds an OR alternative; the parent order
        // filter is then appended with AND, so it binds only to the last alternative.
        for (String strSipAccount : contact.getAllSipAccount()) {
            if (sbWhere.length() > 0)
                sbWhere.append(" OR ");
            sbWhere.append(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name()).append(" LIKE ? ");
            alArgs.add("%" + strSipAccount + "%");
        }

        for (ContactMethod cm : contact.alContactMethod) {
            if (cm.param1.length() > 0) {
                if (sbWhere.length() > 0)
                    sbWhere.append(" OR ");
                sbWhere.append(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.name()).append(" LIKE ? ");
                alArgs.add("%" + cm.param1 + "%");
            }
        }

        // When the contact has no SIP accounts, no usable contact methods and no parent order, the
        // selection stays empty and the query matches every row, returning the top row of the
        // whole table.
        if (contact.strParentOrderId.length() > 0) {
            if (sbWhere.length() > 0)
                sbWhere.append(" AND ");
            sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
            alArgs.add(contact.strParentOrderId);
        }

        // rows that have a SIP account are sorted first
        String sortOrder = String.format(" CASE WHEN %s = '' THEN 1 ELSE 2 END DESC ", StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.name());

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), sortOrder);

        if (c != null) {
            if (c.moveToFirst() && c.getCount() > 0) {
                contactInfo = getContacts(c);
            }
            c.close();
        }

        return contactInfo;
    }

    public static ArrayList<String> getAllContactsGroupsFromDB()
    {
        ArrayList<String> alGroups = new ArrayList<String>();
        StringBuilder sbQuery = new StringBuilder("select DISTINCT ");
        Cursor c = null;
        sbQuery.append(StoreAppContactGroupTable.eColumns.GROUP_NAME.name()).append(" FROM ").append(StoreAppContactGroupTable.TABLENAME);

        // get the db from the helper class if it is not open yet
        if (db == null)
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();

        c = db.rawQuery(sbQuery.toString(), null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Index 0 is the only selected column, GROUP_NAME; DISTINCT gives each group
                    // name once.
                    alGroups.add(c.getString(0));
                    c.moveToNext();
                }
            }
            c.close();
        }

        return alGroups;
    }

    public static ArrayList<StoreAppGeneralUserInfo> getContactGroupMembersFromDB(String strGroupName)
    {
        ArrayList<StoreAppGeneralUserInfo> arrContacts = new ArrayList<StoreAppGeneralUserInfo>();
        String whereStatement = "";

        whereStatement = StoreAppContactGroupTable.eColumns.GROUP_NAME.name() + " =? ";

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactGroupTable.TABLENAME), null,
                whereStatement,
                new String[]{strGroupName}, StoreAppContactGroupTable.eColumns.CONTACT_NAME.name());

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Group rows carry the serialized contact in CONTACT_DATA and are read by
                    // ordinal, so the group table must be queried with all columns in declaration
                    // order.
                    StoreAppGeneralUserInfo contactInfo = StoreAppUtils.MakeNewUserInfo(c.getString(StoreAppContactGroupTable.eColumns.CONTACT_DATA.ordinal()));
                    // The stored contact name replaces whatever name was rebuilt from the contact
                    // data.
                    contactInfo.strName = c.getString(StoreAppContactGroupTable.eColumns.CONTACT_NAME.ordinal());
                    arrContacts.add(contactInfo);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return arrContacts;
    }

    public static StoreAppGeneralUserInfo getContacts(Cursor c) {
        return getContacts(c, 0);
    }

    // offset is the cursor index of the first contact table column
    public static StoreAppGeneralUserInfo getContacts(Cursor c, int offset) {
        StoreAppGeneralUserInfo contactInfo = new StoreAppGeneralUserInfo();
        // Columns are read by enum ordinal plus offset, so the cursor must return the contact
        // table columns in eColumns declaration order; a projection or join that reorders or drops
        // columns shifts every read.
        contactInfo._id = c.getInt(StoreAppContactTable.eColumns._id.ordinal() + offset);
        contactInfo.eType = EnumContactType.parse(c.getInt(StoreAppContactTable.eColumns.E_TYPE.ordinal() + offset));
        contactInfo.iServerDbId = c.getInt(StoreAppContactTable.eColumns.SERVER_DBID.ordinal() + offset);
        // strName is read here but only defaulted to "" after every column is read; callers of
        // this method always see a non-null name, while account, alias and other string columns
        // can still be null.
        contactInfo.strName = c.getString(StoreAppContactTable.eColumns.NAME.ordinal() + offset);
        contactInfo.strAccount =
                c.getString(StoreAppContactTable.eColumns.ACCOUNT.ordinal() + offset);
        contactInfo.strAlias =
                c.getString(StoreAppContactTable.eColumns.ALIAS.ordinal() + offset);
        contactInfo.strIconUrl = c.getString(StoreAppContactTable.eColumns.ICONURL.ordinal() + offset);
        String strAccount = c.getString(StoreAppContactTable.eColumns.AL_STR_SIPACCOUNT.ordinal() + offset);
        if (strAccount != null && strAccount.length() > 0)
            contactInfo.hsSipAccountForSync.addAll(Arrays.asList(strAccount.split(",")));
        contactInfo.alContactMethod = ContactMethod.parseArrayString(c.getString(StoreAppContactTable.eColumns.AL_STR_CONTACTMETHOD.ordinal() + offset));
        contactInfo.eGender = EnumGender.parse(c.getInt(StoreAppContactTable.eColumns.E_GENDER.ordinal() + offset));
        contactInfo.cBirthday = StoreAppUtils.getCalendarFromStr(c.getString(StoreAppContactTable.eColumns.C_BIRTHDAY.ordinal() + offset));
        contactInfo.strHQSipAccount = c.getString(StoreAppContactTable.eColumns.STR_HQSIPACCOUNT.ordinal() + offset);
        contactInfo.strTitle = c.getString(StoreAppContactTable.eColumns.STR_TITLE.ordinal() + offset);
        contactInfo.strStoreId = c.getString(StoreAppContactTable.eColumns.STR_STOREID.ordinal() + offset);
        contactInfo.strBrandName = c.getString(StoreAppContactTable.eColumns.STR_BRANDNAME.ordinal() + offset);
        contactInfo.strStoreName = c.getString(StoreAppContactTable.eColumns.STR_STORENAME.ordinal() + offset);
        contactInfo.ePermBooking = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_PERMBOOKING.ordinal() + offset));
        contactInfo.ePermViewReport = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_PERMVIEWREPORT.ordinal() + offset));
        contactInfo.ePermStoreInfoEdit = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_PERMSTOREINFOEDIT.ordinal() + offset));
        contactInfo.strParentOrderId = c.getString(StoreAppContactTable.eColumns.STR_PARENTORDERID.ordinal() + offset);
        contactInfo.strSubOrderId = c.getString(StoreAppContactTable.eColumns.STR_SUBORDERID.ordinal() + offset);
        contactInfo.orderState = OrderState.parse(c.getInt(StoreAppContactTable.eColumns.E_ORDERSTATE.ordinal() + offset));
        contactInfo.eReceiveFBMsg = EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_RECVFBMSG.ordinal() + offset));
        contactInfo.strRemarks = c.getString(StoreAppContactTable.eColumns.STR_REMARKS.ordinal() + offset);
        contactInfo.eAccountLoginType = EnumAccountType.parse(c.getInt(StoreAppContactTable.eColumns.E_LOGINTYPE.ordinal() + offset));

        contactInfo.setMobileVerified(EnumYesNo.parse(c.getInt(StoreAppContactTable.eColumns.E_MOBILEVERIFIED.ordinal() + offset)));
        contactInfo.iUserMainId = c.getInt(StoreAppContactTable.eColumns.I_USER_MAIN_ID.ordinal() + offset);

        if (contactInfo.strName == null)
            contactInfo.strName = "";

        return contactInfo;
    }

    // get number of people ordered
    public static int getPeopleOrdered(String strOrderId) {
        int people = 0;
        Cursor c = null;
        StringBuilder sbSql = new StringBuilder("select DISTINCT ");

        sbSql.append(StoreAppOrderItemTable.eColumns.I_CONTACT_DBID.name())
                .append(" FROM ")
                .append(StoreAppOrderItemTable.TABLENAME)
                .append(" WHERE ")
                .append(StoreAppOrderItemTable.eColumns.ORDERID.name())
                .append(" =? ");

        if (db == null)
            db = StoreAppDBHelper.dbHelper.getReadableDatabase();

        c = db.rawQuery(sbSql.toString(), new String[]{strOrderId});
        if (c != null) {
            c.moveToFirst();

            // With DISTINCT contact ids, the row count is the number of different contacts with
            // items in the order; a contact with several items counts once.
            people = c.getCount();
            c.close();
        }
        return people;
    }

    public static int getGroupMemberOrderedCount(String strParentOrderId) {
        int groupCount = 0;
        StringBuilder sbWhere = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sbWhere.append(StoreAppContactTable.eColumns.STR_PARENTORDERID.name()).append(" =? ");
        alArgs.add(strParentOrderId);

        if (sbWhere.length() > 0)
            sbWhere.append(" AND ");
        sbWhere.append(StoreAppContactTable.eColumns.E_ORDERSTATE.name()).append(" =? ");
        alArgs.add(String.valueOf(OrderState.Join.ordinal()));

        Cursor c = StoreAppContentProvider.resolver.query(StoreAppContentProvider.getDatabaseUri(StoreAppContactTable.TABLENAME),
                null, sbWhere.toString(),
                alArgs.toArray(new String[1]), null);

        if (c != null) {
            c.moveToFirst();

            // Only contacts of this parent order whose state is Join are counted.
            groupCount = c.getCount();
            c.close();
        }

        return groupCount;
    }

    public static void updateOrderPeopleCount(boolean bIsJoining, String strParentOrderId) {
        int currentCount = getGroupMemberOrderedCount(strParentOrderId);

        ContentValues cv = new ContentValues();
        // Counting happens before the caller's own join is saved, so one is added for a joining
        // member; a leaving member is assumed already updated to a non-Join state, so nothing is
        // subtracted. For example, 3 joined members plus a joining one store 4.
        cv.put(StoreAppOrderTable.eColumns.I_TOTALPEOPLE.name(), currentCount + (bIsJoining ? 1 : 0));

        StoreAppContentProvider.updateOnly(StoreAppContentProvider.getDatabaseUri(StoreAppOrderTable.TABLENAME),
                cv,
                StoreAppOrderTable.eColumns.PARENT_ORDER_ID.name() + " =? ",
                new String[]{strParentOrderId});
    }

}
