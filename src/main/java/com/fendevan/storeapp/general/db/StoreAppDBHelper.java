/*
 * Keeps an ordered registry of table definitions keyed by table name and creates those tables
 * whenever the database is opened or constructed. On a version change it moves each table aside to
 * a backup named with a trailing "_", creates the current tables, adds to each backup any column
 * it lacks, copies the rows back, and drops every backup whose copy succeeded. clearTables drops
 * and recreates every registered table. Every step loops over ilhmDbList, so a table that is not
 * registered there is never created, migrated or cleared.
 */
package com.fendevan.storeapp.general.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.tables.CalendarViewEventTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactGroupTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppContactTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppCouponTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppFavoriteStoreTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppImageFileTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInputHistoryTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppInstantMsgTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppItemRatingTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppLogTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppMessageTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderPackageTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPaymentTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointCardTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppPointStampTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppSipQueueTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTrackingItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppTransactionLogTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppVipInfoTable;

import java.util.HashSet;
import java.util.Set;

public class StoreAppDBHelper extends SQLiteOpenHelper {
	private static final String TAG = StoreAppDBHelper.class.getName();
	
	public static StoreAppDBHelper dbHelper = null;
	
	/**
	 * Keyed by table name. Its iteration order is the order in which tables are created, renamed,
	 * restored and dropped.
	 */
	public IndexLinkedHashMap<String, StoreAppTable> ilhmDbList;
	
	/**
	 * Raising this value makes the next open run onUpgrade's migration on every registered table.
	 * Only onUpgrade is overridden, so a lower value is left to SQLiteOpenHelper's default
	 * downgrade handling.
	 */
	private static final int DATABASE_VERSION = 31;
	
	public StoreAppDBHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);

		// The static reference always points at the most recently constructed helper.
		dbHelper = this; 
		
		// Every table receives the same authority, the app package name plus ".provider"; for a
		// package a.b it is "a.b.provider".
		String authority = context.getPackageName()+".provider";
		
		ilhmDbList = new IndexLinkedHashMap<String, StoreAppTable>();
		
		StoreAppTable table = new StoreAppContactGroupTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppContactTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppCouponTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppImageFileTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppInputHistoryTable(authority); 
		ilhmDbList.put(table.getTableName(), table);

		table = new StoreAppMessageTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppOrderItemTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppOrderPackageTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppOrderTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppPaymentTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppFavoriteStoreTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppPointCardTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppPointStampTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppVipInfoTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppInstantMsgTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppTrackingItemTable(authority); 
		ilhmDbList.put(table.getTableName(), table);

		table = new StoreAppItemRatingTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new CalendarViewEventTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppLogTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppTransactionLogTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		table = new StoreAppSipQueueTable(authority); 
		ilhmDbList.put(table.getTableName(), table);
		
		// This must come after every table is registered, because getWritableDatabase may call
		// onCreate or onUpgrade, and both iterate ilhmDbList. Creating again on each construction
		// also covers any registered table the existing file lacks; statements that fail are
		// swallowed inside createTables.
		createTables(getWritableDatabase());
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * oldVersion and newVersion are not read, so every upgrade, whatever its size, runs the same
	 * backup, create, add-column, restore and drop steps on all registered tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/**********************************************************
		 * Backup
		 * (backup old tables)
		 * (create current versions of tables) 
		 * (add missing columns to the backup tables) 
		 * (drop backup tables)
		 **********************************************************/
		//backup
		
		for (StoreAppTable table : ilhmDbList.values()) {
			/*
			 * alter table ABC rename to ABC_; 
			 */
			StringBuilder sb = new StringBuilder();
			// The backup of table T is named T_. A table that does not exist yet makes the rename
			// fail; the failure is ignored so the remaining tables still get backed up.
			sb.append("ALTER TABLE ").append(table.getTableName())
				.append(" RENAME TO ").append(table.getTableName()+"_");
			
			try {
				db.execSQL(sb.toString());
			} catch (SQLiteException e) {
				if (BuildConfigWrapper.inDebug()) {
					e.printStackTrace();
				}
			}
		}
		
		/*
		 * create new version of table
		 */
		createTables(db);

		/*
		 * check if column different or not. 
		 */
		for (StoreAppTable table : ilhmDbList.values()) {
			Cursor cursor = null;
			try {

				// Only the backup's column names are needed, so one row is enough. When no backup
				// exists the query throws, and the table is skipped at this step.
				cursor = db.rawQuery("SELECT * FROM "+table.getTableName()+"_ LIMIT 1", null);
				
				/* check each and every single column */
				if (cursor != null) {
					for (int i = 0; i < table.getTotalColumns(); i++) {
						if (cursor.getColumnIndex(table.getColumnName(i)) >= 0) {
							continue;
						}
						
						// Adding each missing column to the backup lets the restore SELECT name
						// every current column. Without it, the copy for that table would fail.
						StringBuilder sb = new StringBuilder();
						/*
						 * alter table ABC_ add XYZ;
						 */
						sb.append("ALTER TABLE ").append(table.getTableName()+"_")
							.append(" ADD ").append(table.getColumnName(i))
							.append(" ").append(table.getColumnType(i));
						
						try {
							db.execSQL(sb.toString());
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
					}
					cursor.close();
					cursor = null;
				}
				
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		/**********************************************************
		 * Restore
		 * (recover old contents on the new tables)
		 * (drop old tables)
		 **********************************************************/
		
		/*
		 * insert into table XYZ(col-A, col-B....) select col-A, col-B.... from table ABC_;
		 */
		Set<String> failedRestores = new HashSet<String>();
		for (StoreAppTable table : ilhmDbList.values()) {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("INSERT INTO ").append(table.getTableName()).append(" (");
			
			// Column index 0 is left out of both lists, so its old values are not carried over.
			// For columns c0, c1, c2 of table T the statement is INSERT INTO T (c1,c2) SELECT
			// c1,c2 FROM T_.
			for (int i = 1; i < table.getTotalColumns(); i++) {
				if (i != 1) {
					sb.append(",");
				}
				sb.append(table.getColumnName(i));
			}
			
			sb.append(") SELECT ");
			
			for (int i = 1; i < table.getTotalColumns(); i++) {
				if (i != 1) {
					sb.append(",");
				}
				sb.append(table.getColumnName(i));
			}
			
			sb.append(" FROM ").append(table.getTableName()+"_");
			
			// A failed copy is logged and its backup is not dropped below, so that table's old
			// rows stay in its "_" copy.
			try {
				db.execSQL(sb.toString());
			} catch (SQLiteException e) {
				e.printStackTrace();
				failedRestores.add(table.getTableName());
			}

		}
		
		/*
		 * drop backup tables
		 */
		for (StoreAppTable table : ilhmDbList.values()) {
			if (failedRestores.contains(table.getTableName())) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			// Only backups whose copy succeeded reach this point; a drop that fails is ignored.
			sb.append("DROP TABLE ").append(table.getTableName()+"_");
			try {
				db.execSQL(sb.toString());
			} catch (SQLiteException e) {
				if (BuildConfigWrapper.inDebug()) {
					e.printStackTrace();
				}
			}
		}
		
	}     

	/**
	 * Each registered create statement runs on its own and its SQLiteException is swallowed, so
	 * one failing statement does not stop the remaining tables. This runs on first creation, after
	 * the upgrade backup, on every construction and after clearTables.
	 */
	private void createTables(SQLiteDatabase db) {
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "createTables()");
		}
		
		for (StoreAppTable table : ilhmDbList.values()) {
			if (BuildConfigWrapper.inDebug()) {
				Log.d(TAG, "creating Table " + table.getTableName());
			}
			
			try {
				db.execSQL(table.getTableCreateCmd());
			} catch (SQLiteException e) {
				if (BuildConfigWrapper.inDebug()) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Works on the helper's own writable database.
	 */
	public void clearTables() {
		this.clearTables(null);
	}
	
	/**
	 * Drops every registered table and then recreates them empty, so all rows are lost. A
	 * SQLiteException is caught once around the whole sequence and printed only in debug builds.
	 */
	public void clearTables(SQLiteDatabase db) {
		if (BuildConfigWrapper.inDebug()) {
			Log.d(TAG, "clearTables()");
		}
		
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			
			if (db != null) {
				for (StoreAppTable table : ilhmDbList.values()) {
					if (BuildConfigWrapper.inDebug()) {
						Log.d(TAG, "dropping Table " + table.getTableName());
					}
					
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append("DROP TABLE ")
			    		.append(table.getTableName());
					
					db.execSQL(sBuilder.toString());
				}
				
				createTables(db);
			} 
			
		} catch (SQLiteException e) {
			if (BuildConfigWrapper.inDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	
	
}
