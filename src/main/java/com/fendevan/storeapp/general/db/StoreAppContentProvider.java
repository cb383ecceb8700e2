/*
 * Exposes the app's SQLite tables through a content provider. Each table registered in the
 * database helper is mapped to three URI forms, and query, insert, bulk insert, update and delete
 * calls are routed to that table inside a transaction. onCreate must run first, because it stores
 * the provider instance and the content resolver in static fields that the static helpers rely on.
 * Every write that changes rows notifies observers of the request URI, and query cursors are
 * registered on that same URI. The checkPartner gate is applied to every entry point.
 */
package com.fendevan.storeapp.general.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.tables.CalendarViewEventTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTable;

public class StoreAppContentProvider extends ContentProvider {
	/**
	 * Log tag for all messages from this class: the fully qualified class name.
	 */
	static private String						TAG					= StoreAppContentProvider.class.getName();
	/**
	 * Authority string: the app package name plus ".provider". It is set in onCreate and used both
	 * for URI matching and for MIME types.
	 */
	private String								AUTHORITY_DB 		= null;
	/**
	 * Instance captured in onCreate. Most static helpers return 0, null or Uri.EMPTY while it is
	 * still null, but autoInsertOrUpdate requires it to be set.
	 */
	static private StoreAppContentProvider		storeAppContentProvider;
	/**
	 * Resolver taken from the provider's context in onCreate. All change notifications and cursor
	 * notification URIs go through it.
	 */
	static public ContentResolver				resolver;
	
	/**
	 * Maps URIs to integer codes that encode both the table index and the URI form (see onCreate).
	 */
	private UriMatcher 							sUriMatcher;
	/**
	 * Owns the database and the ordered ilhmDbList of tables, whose positions define the URI
	 * codes.
	 */
	private StoreAppDBHelper						databaseHelper;

	/**
	 * Registers three URI patterns per table. With n tables, table i answers "table" as code i,
	 * "table/#" as i+n and "table/#/#" as i+2n. For example, with n=3 and table index 1 the codes
	 * are 1, 4 and 7. Every handler recovers the table with code % n (or by subtracting n), and
	 * the band of n the code falls in tells it the URI form.
	 */
	@Override
	public boolean onCreate() {
		storeAppContentProvider = this;
		resolver = getContext().getContentResolver();
		AUTHORITY_DB 		= getContext().getPackageName() + ".provider";
		databaseHelper 		= new StoreAppDBHelper(getContext(), AUTHORITY_DB);
		sUriMatcher     	= new UriMatcher(UriMatcher.NO_MATCH);
		
		for (int i =0; i<databaseHelper.ilhmDbList.size(); i++) {
			sUriMatcher.addURI(AUTHORITY_DB, databaseHelper.ilhmDbList.getValueByIndex(i).getTableName(), i);
		}
		
		for (int i =0; i<databaseHelper.ilhmDbList.size(); i++) {
			sUriMatcher.addURI(AUTHORITY_DB, databaseHelper.ilhmDbList.getValueByIndex(i).getTableName() + "/#", i + databaseHelper.ilhmDbList.size());
		}
		
		// The two-number form is served only by query, as a date range on the calendar event
		// table.
		for (int i =0; i<databaseHelper.ilhmDbList.size(); i++) {
			sUriMatcher.addURI(AUTHORITY_DB, databaseHelper.ilhmDbList.getValueByIndex(i).getTableName() + "/#/#", i + 2 * databaseHelper.ilhmDbList.size());
		}
		
		return true;
	}
	
	/**
	 * Returns the instance stored by onCreate, or null before the provider has been created.
	 */
	static public StoreAppContentProvider getInstance() {
		return storeAppContentProvider;
	}
	
	/**
	 * Only directory codes (below n) and single-row codes (n to 2n-1) have a MIME type; "/#/#"
	 * codes and unmatched URIs (-1) throw. The subtype is the authority, a dot, and the string
	 * form of the ilhmDbList entry at the recovered index.
	 */
	@Override
	public String getType(Uri uri) {
		int uriType = sUriMatcher.match(uri);
		if (uriType>=databaseHelper.ilhmDbList.size()*2||uriType<0) {
            throw new IllegalArgumentException("**** get type Unknown URI " + uri);
		}

		if (uriType<databaseHelper.ilhmDbList.size()) {
			return "vnd.android.cursor.dir/" + AUTHORITY_DB + "." + databaseHelper.ilhmDbList.getValueByIndex(uriType);
		} else {
			return "vnd.android.cursor.item/" + AUTHORITY_DB + "." + databaseHelper.ilhmDbList.getValueByIndex(uriType - databaseHelper.ilhmDbList.size());		
		}
	}

	/**
	 * Wraps the framework's calling-package lookup and returns an empty string when it throws
	 * SecurityException. The context argument is not used.
	 */
	private String getCallingPackage(Context context)
	{
		String packageCaller = "";
		try {
			packageCaller = super.getCallingPackage();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		return packageCaller;
	}
	
	/**
	 * Deletes rows from the table named by the URI and returns how many were removed. For a
	 * directory URI the caller's selection is used as is. For a single-row URI, path segment 1 is
	 * the id and the caller's selection is ANDed onto it. If the database cannot be opened, the
	 * method returns 0 without deleting anything.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!checkPartner(getContext(), getCallingPackage(getContext())))
			throw new SecurityException("Caller is not our app.");
		
		SQLiteDatabase mDB = null;
		
		try {
			mDB = databaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to get database "+ uri);
			e.printStackTrace();
		}
	
		if (BuildConfigWrapper.printDBDebug)	Log.d(TAG, "delete:"+ uri + ", " + selection);
		int count = 0;
    	
		if (mDB != null) {
			
        	// Codes of 2n and above (the "/#/#" form) are rejected here, as well as non-matching
        	// URIs.
        	int uriType = sUriMatcher.match(uri);
        	if (uriType>=databaseHelper.ilhmDbList.size()*2||uriType<0) {
                throw new IllegalArgumentException("**** get type Unknown URI " + uri);
        	}
            mDB.beginTransaction();
            try {
            	if (uriType<databaseHelper.ilhmDbList.size()) {
            		count = mDB.delete(databaseHelper.ilhmDbList.getValueByIndex(uriType).getTableName(),
            				 selection, 
            				 selectionArgs);
            	} else {
            		// Example: for ".../items/5" with selection "qty=?" the where clause becomes
            		// "_id = 5 AND (qty=?)". With no selection it is "_id = 5 ", and selectionArgs
            		// are passed on unchanged.
            		count = mDB.delete(databaseHelper.ilhmDbList.getValueByIndex(uriType - databaseHelper.ilhmDbList.size()).getTableName(),
   				 "_id = " + uri.getPathSegments().get(1) + 
	             (!TextUtils.isEmpty(selection) ? " AND (" + 
	                     selection + ')' : " "),
	             selectionArgs);

            	}
            	mDB.setTransactionSuccessful();
            } catch (IllegalStateException e) {
            	
            } finally {
            	// If setTransactionSuccessful was not reached, endTransaction rolls the delete
            	// back.
            	mDB.endTransaction();
            }
            
            if (BuildConfigWrapper.inDebug())	Log.d(TAG, "db deleted data : "+ uri);
            // Observers are notified only when at least one row was removed.
            if (count > 0) {	            	
            	resolver.notifyChange(uri, null);
            }
		}
		return count;
	}

	/**
	 * Inserts one row into the table of a directory URI and returns that URI with the new row id
	 * appended; for example, ".../items" with id 12 gives ".../items/12". Null values give a null
	 * result with no insert. An insert that returns -1 also yields null and sends no notification.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!checkPartner(getContext(), getCallingPackage(getContext())))
			throw new SecurityException("Caller is not our app.");

		SQLiteDatabase mDB = null;
		
		try {
			mDB = databaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to get database "+ uri);
			e.printStackTrace();
		}

		Uri inserteduri = null;
		if (BuildConfigWrapper.printDBDebug)	Log.d(TAG, "insert:"+ uri);
        int uriType = sUriMatcher.match(uri);
        long id = 0;
        if (values == null)	return inserteduri;

        // Only directory codes are accepted, so the modulo below leaves the code unchanged.
        if (uriType>=databaseHelper.ilhmDbList.size()||uriType<0) {
            throw new IllegalArgumentException("**** get type Unknown URI " + uri);
        }        
        mDB.beginTransaction();
        try {
        	id = mDB.insert(databaseHelper.ilhmDbList.getValueByIndex(uriType%databaseHelper.ilhmDbList.size()).getTableName(),
                    null,
                    values);
            mDB.setTransactionSuccessful();
        } catch (IllegalStateException e) {
        	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to insert data in db "+ uri);
			e.printStackTrace();
        } finally {
        	mDB.endTransaction();
        }
        if (id > 0) {
            inserteduri = ContentUris.withAppendedId(uri, id);
            if (BuildConfigWrapper.inDebug()) Log.d(TAG, "inserted data : "+ inserteduri);
            
            resolver.notifyChange(uri, null);
        }
        return inserteduri;
	}

	/**
	 * Inserts every ContentValues in the array with one precompiled statement in a single
	 * transaction, and returns the number of rows inserted. Column 0 of the table is left out of
	 * the statement; columns 1 to total-1 are listed and bound by position.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (!checkPartner(getContext(), getCallingPackage(getContext())))
			throw new SecurityException("Caller is not our app.");

		SQLiteDatabase mDB = null;
		
		try {
			mDB = databaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to get database "+ uri);
			e.printStackTrace();
		}
		
		long id = 0;
		if (mDB != null) {
	    	int uriType = sUriMatcher.match(uri);
	        if (values == null)	return (int)id;
	
	        if (uriType>=databaseHelper.ilhmDbList.size()||uriType<0) {
	            throw new IllegalArgumentException("**** get type Unknown URI " + uri);
	        }
	        StoreAppTable myDBTable = databaseHelper.ilhmDbList.getValueByIndex(uriType%databaseHelper.ilhmDbList.size());
	        // Example: for a table with columns c0..c3 named t, the SQL is "INSERT INTO t ( c1,
	        // c2, c3) VALUES (?, ?, ?);".
	        StringBuilder sql = new StringBuilder();
	        sql.append("INSERT INTO ");
	        sql.append(myDBTable.getTableName());
	        sql.append(" ( ");
	        for (int i = 1; i < myDBTable.getTotalColumns(); i++) {	
	        	if (i != 1) sql.append(", ");
	        	sql.append(myDBTable.getColumnName(i));
	        }
	        sql.append(")");
	        sql.append(" VALUES (");
	        for (int i = 1; i < myDBTable.getTotalColumns(); i++) {	
	        	if (i != 1) sql.append(", ");
	        	sql.append("?");
	        }
	        sql.append(");");
	
	        mDB.beginTransaction();
	        try {
	           	SQLiteStatement statement = mDB.compileStatement(sql.toString());
	            for(ContentValues value : values){
	                // Starting at 1 keeps bind index i aligned with column index i, since
	                // statement bind indices start at 1.
	                for (int i = 1; i < myDBTable.getTotalColumns(); i++) {	      
	                	switch (myDBTable.getColumnTypeId(i)) {
		                	case COLUMN_TYPE_TEXT:
		                		String valueS = value.getAsString(myDBTable.getColumnName(i));
		                		// A missing text value is stored as an empty string rather than
		                		// NULL. Missing integers and reals below are stored as 0.
		                		if (valueS == null) {
		                			statement.bindString(i, "");
		                		} else {
		                			statement.bindString(i, valueS);
		                		}
		                		break;
		                	case COLUMN_TYPE_INT:
		                		Integer valueI = value.getAsInteger(myDBTable.getColumnName(i));
		                		if (valueI == null) {
		                			statement.bindLong(i, 0);
		                		} else {
		                			statement.bindLong(i, valueI);
		                		}
		                		break;
		                	case COLUMN_TYPE_REAL:
		                		Double valueD = value.getAsDouble(myDBTable.getColumnName(i));
		                		if (valueD == null) {
		                			statement.bindDouble(i, 0);
		                		} else {
		                			statement.bindDouble(i, valueD);
		                		}
		                		break;
	                    	// The COLUMN_TYPE__ID column is always bound to 0, whatever the caller
	                    	// supplied. Column types not listed leave their placeholder unbound,
	                    	// which SQLite treats as NULL.
	                    	case COLUMN_TYPE__ID:
	                    		statement.bindLong(i, 0);	
	                    		break;
	                    	default:
	                    		break;
	                	}

	                }
	                // Counts only rows for which executeInsert did not return -1. clearBindings
	                // resets every placeholder before the next row.
	                if (statement.executeInsert() != -1) id++;
					statement.clearBindings();
	            }
	            mDB.setTransactionSuccessful();
	        } catch (NullPointerException e) {
	        	id = 0;
	        	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to insert data in db "+ uri);
				e.printStackTrace();
	        } catch(SQLiteException e) {
	        	id = 0;
	        	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to insert data in db "+ uri);
				e.printStackTrace();
	        } finally {
	        	mDB.endTransaction();
	        }
	
	        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "bulkinserted: "+ uri);
	        
	        // One notification covers the whole batch.
	        if (id > 0) resolver.notifyChange(uri, null);
		}
        return (int)id;
	}

	/**
	 * Returns a cursor over the URI's table, or null if the database cannot be opened or the query
	 * throws. Directory codes query the whole table, and single-row codes add an _id filter from
	 * path segment 1. "/#/#" codes are valid only for the calendar event table, where path
	 * segments 1 and 2 become the date-range arguments.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		if (!checkPartner(getContext(), getCallingPackage(getContext())))
			throw new SecurityException("Caller is not our app.");

	    if (BuildConfigWrapper.printDBDebug)	Log.d(TAG, "query:" + uri + ", " + selection);
 
	    Cursor retCursor = null;
	    SQLiteDatabase mDB = null;
		
		try {
			mDB = databaseHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to get database "+ uri);
			e.printStackTrace();
		}
		
		if (mDB != null) {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		    int uriType = sUriMatcher.match(uri);
			StoreAppTable myDBTable = databaseHelper.ilhmDbList.getValueByIndex(uriType%databaseHelper.ilhmDbList.size());
		    queryBuilder.setTables(myDBTable.getTableName());
			
		    // Valid codes run from 0 to 3n-1; anything else, including -1 for no match, is
		    // rejected.
		    if (uriType>=databaseHelper.ilhmDbList.size()*3||uriType<0) {
		        throw new IllegalArgumentException("**** get type Unknown URI " + uri);
		    }       
		    if (uriType>=databaseHelper.ilhmDbList.size()*2&&uriType<databaseHelper.ilhmDbList.size()*3) {
		        if (myDBTable instanceof CalendarViewEventTable) {            
			        queryBuilder.appendWhere(CalendarViewEventTable.eColumns.C_STARTDATE.name() + " >=? OR ");
					queryBuilder.appendWhere(CalendarViewEventTable.eColumns.C_ENDDATE.name() + " <=? ");
		        	// The two range values are placed ahead of the caller's selection arguments,
		        	// matching the order in which the builder emits its own where clause before
		        	// the selection. For example, ".../events/100/200" with args {"x"} gives
		        	// {"100", "200", "x"}.
		        	String[] rangeArgs = new String[]{uri.getPathSegments().get(1), uri.getPathSegments().get(2)};
		        	selectionArgs = selectionArgs == null ? rangeArgs : DatabaseUtils.appendSelectionArgs(rangeArgs, selectionArgs);
		        } else {
		            throw new IllegalArgumentException("**** get type Unknown URI " + uri);
		        }
		    } else if (uriType>=databaseHelper.ilhmDbList.size()) {
		        // Path segment 1 is spliced into the SQL as the row id.
		        queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
		    }
		
        	mDB.beginTransaction();
        	try {
		        // A null projection falls through to selecting "*". Setting the notification URI
		        // ties the cursor to later notifyChange calls on the same URI from the write
		        // methods.
		        if (projection != null) {
		        	retCursor = queryBuilder.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
		            if(retCursor != null){
		            	retCursor.setNotificationUri(resolver, uri);
		            }
		        } else {	
		        	//Return all rows and cols
		        	retCursor = queryBuilder.query(mDB,  new String [] {"*"},  selection, selectionArgs, null, null, sortOrder);
		            if(retCursor != null){
		            	retCursor.setNotificationUri(resolver, uri);
		            }
		        }
            } catch (Exception e) {
		    	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to query data in db "+ uri);
				e.printStackTrace();
            } finally {
            	mDB.setTransactionSuccessful();
            	mDB.endTransaction();
            }
		}
		return retCursor;
	}

	/**
	 * Public update path. It always notifies observers when rows change.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return updateWithNotification(uri, values, selection, selectionArgs);
	}
	
	/**
	 * Runs the same update and notification but discards the row count.
	 */
	static public void updateOnly(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		updateWithNotification(uri, values, selection, selectionArgs);
	}

	/**
	 * Upserts by selection. If the selection matches a row, that row is updated and its item URI
	 * is returned; otherwise the values are inserted and the insert result is returned. The first
	 * column of the first matching row is read as the row id. The update runs on the item URI, so
	 * it is limited to that id and the selection together. A null or empty selection skips the
	 * lookup and always inserts.
	 */
	static public Uri autoInsertOrUpdate(Uri providerUri, ContentValues values, String selection, String[] selectionArgs) {
	    int itemId = -1;
	    Uri insertedUri = Uri.EMPTY;
	    Uri itemUri;

		if(selection!=null&&selection.length()!=0){
	    final Cursor cursor = storeAppContentProvider.query (providerUri, new String[] { "*" }, selection, selectionArgs, null);
	    if (cursor != null) {
	        if (cursor.moveToFirst() && cursor.getCount() > 0) {
	            itemId = cursor.getInt(0);
	            if (BuildConfigWrapper.inDebug()) {
		            Log.d(TAG, "has " + cursor.getCount() + " records. uri=" + providerUri.toString()+",selection="+selection);
		            if(selectionArgs!=null){
			            for(int i=0;i<selectionArgs.length;i++){
				            Log.d(TAG, "selectionArgs["+i+"]="+selectionArgs[i]);
			            }
		            }
	            }
	            
	            itemUri = ContentUris.withAppendedId(providerUri, itemId);
	            
	            //Update
	            updateWithNotification(itemUri, values, selection, selectionArgs);
	        }
	        cursor.close();
	    }
	    //Insert
	    if (itemId < 0) {
	        insertedUri = storeAppContentProvider.insert(providerUri, values);
	        if (BuildConfigWrapper.inDebug()) Log.d(TAG, "inserted= " + insertedUri);
	    } else {
	        insertedUri = ContentUris.withAppendedId(providerUri, itemId);
	    }
		} else {
			insertedUri = storeAppContentProvider.insert(providerUri, values);
		}	    
	    return insertedUri;

	}

	/**
	 * Runs the given SQL on the readable database inside a transaction and returns the cursor. It
	 * returns null before the provider is created, or if the query throws IllegalStateException.
	 */
	static public Cursor rawQuery(String sql, String[] selectionArgs) 
	{
	    Cursor retCursor = null;
	    SQLiteDatabase mDB = null;
		
		if (storeAppContentProvider != null) {
			try {
				mDB = storeAppContentProvider.databaseHelper.getReadableDatabase();
			} catch (SQLiteException e) {
				if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to process sql raw command: "+ sql);
				e.printStackTrace();
			}
		    
			mDB.beginTransaction();
	        try {
			    retCursor = mDB.rawQuery(sql, selectionArgs);
	        	mDB.setTransactionSuccessful();
	        } catch (IllegalStateException e) {
	        	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to process sql raw command: "+ sql);
				e.printStackTrace();
	        } finally {
	        	mDB.endTransaction();
	        }
		}
		
	    return retCursor;
	}
	
	/**
	 * Requires onCreate to have run, since resolver is set there.
	 */
	static public void notifyChange(Uri uri)
	{
		resolver.notifyChange(uri, null);
	}

	/**
	 * Updates with notification turned on.
	 */
	public static int updateWithNotification(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		return updateWithNotification(uri, values, selection, selectionArgs, true);
	}
	
	/**
	 * Updates rows of the URI's table and returns the count, using the same directory and
	 * single-row rules as delete. It returns 0 before the provider is created or when the database
	 * cannot be opened. Passing false for docompress suppresses the notification, which can then
	 * be sent separately with notifyChange.
	 */
	public static int updateWithNotification(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean docompress) 
	{		
		if (storeAppContentProvider != null) {
			if (!checkPartner(storeAppContentProvider.getContext(), storeAppContentProvider.getCallingPackage(storeAppContentProvider.getContext())))			
				throw new SecurityException("Caller is not our app.");
		} else {
			return 0;
		}

		int count = 0;
		SQLiteDatabase mDB = null;
		
		if (BuildConfigWrapper.printDBDebug)	Log.d(TAG, "db updating : " + uri + ", " + selection);

		if (storeAppContentProvider != null) {
			try {
				mDB = storeAppContentProvider.databaseHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to get database "+ uri);
				e.printStackTrace();
			}
		}
		
		if (mDB != null) {	
			int uriType = storeAppContentProvider.sUriMatcher.match(uri);
            // "/#/#" codes are rejected, so only the directory and single-row forms reach the
            // update.
            if (uriType>=storeAppContentProvider.databaseHelper.ilhmDbList.size()*2||uriType<0) {
                throw new IllegalArgumentException("**** get type Unknown URI " + uri);
            }
            mDB.beginTransaction();
            try {

	            if (uriType<storeAppContentProvider.databaseHelper.ilhmDbList.size()) {
	            	count = mDB.update(storeAppContentProvider.databaseHelper.ilhmDbList.getValueByIndex(uriType).getTableName(),
	    	                values,
	    	                selection,
	    	                selectionArgs);
	            } else {
	            	// For codes n to 2n-1 the modulo equals subtracting n, giving the same table
	            	// index that delete computes.
	            	count = mDB.update(storeAppContentProvider.databaseHelper.ilhmDbList.getValueByIndex(uriType%storeAppContentProvider.databaseHelper.ilhmDbList.size()).getTableName(),
	    	                values,
	    	                "_id = " + uri.getPathSegments().get(1) + 
		                (!TextUtils.isEmpty(selection) ? " AND (" + 
		                        selection + ')' : " "),
	                        selectionArgs);
	            }
            	mDB.setTransactionSuccessful();
            } catch (IllegalStateException e) {
            	if (BuildConfigWrapper.inDebug()) Log.d(TAG, "Failed to update data in db "+ uri);
				e.printStackTrace();
            } finally {
            	mDB.endTransaction();
            }
            
            if (count > 0) {
                if (BuildConfigWrapper.printDBDebug)	Log.d(TAG, "db updated data : " + uri + ", " + count + " rows affected.");

                if (docompress)
                	resolver.notifyChange(uri, null);
            } 				
		}
		
		return count;
	}

	/**
	 * Looks up a table by name in ilhmDbList and returns its content URI. It returns Uri.EMPTY for
	 * a null name, or before the provider and its helper exist.
	 */
	static public Uri getDatabaseUri(String tableName)
    {
		Uri retVal = Uri.EMPTY;
		
		if (tableName != null) {
			if (storeAppContentProvider != null) {
				if (storeAppContentProvider.databaseHelper != null) {
					retVal = storeAppContentProvider.databaseHelper.ilhmDbList.get(tableName).getContentUri();
				}
			}
		}
			
		return retVal; 
    }

	// Every caller is accepted.
	private static boolean checkPartner(Context context, String packageName) {
    	return true;
    }
}
