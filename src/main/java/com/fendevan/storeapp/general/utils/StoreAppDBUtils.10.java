package com.fendevan.storeapp.general.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.EnumYesNo;
import com.fendevan.storeapp.general.datastructure.IndexLinkedHashMap;
import com.fendevan.storeapp.general.datastructure.OrderItem;
import com.fendevan.storeapp.general.datastructure.StoreAppCustomInfo;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItem;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption;
import com.fendevan.storeapp.general.datastructure.StoreAppMenuItemOption.EnumPrizeType;
import com.fendevan.storeapp.general.datastructure.StoreAppVIPUserInfo;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppOrderItemTable;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppVipInfoTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import java.util.ArrayList;
import java.util.Map.Entry;

public class StoreAppDBUtils {

	private final static String TAG;
	
	
	/**
	 * Recomputes the stored base and add-on price strings of every item in the order from the
	 * current menu. Rows whose item can no longer be found on the menu are deleted. The names of
	 * the deleted items are returned in WHENADD order, and an order with no rows returns an empty
	 * list.
	 */
	public static ArrayList<String> refreshItemPrize( StoreAppCustomInfo appCInfo, 
			String strOrderId ){
		ArrayList<String> alStrResult = new ArrayList<>();
		
		//check if any items should be deleted
		IndexLinkedHashMap<Integer, String> ilhmRemoveItems = new IndexLinkedHashMap<>();
		
		Cursor c = StoreAppContentProvider.resolver.query( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppOrderItemTable.TABLENAME ), 
						null, 
						StoreAppOrderItemTable.eColumns.ORDERID.name() + " =? ", 
								new String[]{ strOrderId }, 
								StoreAppOrderItemTable.eColumns.WHENADD.name() );
		if( c != null ){
			if( c.moveToFirst() ){
				do {
					ContentValues cvUpdate = new ContentValues();
					//for multiple item conversion ( including options ) 
					IndexLinkedHashMap<EnumPrizeType, Double> ilhmTempBasePrize = 
							new IndexLinkedHashMap<>();
					IndexLinkedHashMap<EnumPrizeType, Double> ilhmTempAddOnPrize = 
							new IndexLinkedHashMap<>();
					OrderItem oicRecord = getOrderItemFromCursor( c );
					// _id is read by column ordinal, which relies on the null projection returning
					// the columns in eColumns order.
					final int _id = c.getInt( StoreAppOrderItemTable.eColumns._id.ordinal() );
					
					StoreAppMenuItem itemInfo = 
							appCInfo.findStoreAppMenuItemBySubId( 
									oicRecord.itemSN );
					if( itemInfo != null ){
						final StoreAppMenuItemOption menuItemOption = 
								itemInfo.ilhmSubItems.get( oicRecord.itemSN );
						/*
						 * update prize from menu price
						 */
						if( menuItemOption != null ){
							// NORMAL, PROMOTION and F19 are never copied from the price map.
							// NORMAL comes only from getOptionPrize below, so the stored NORMAL
							// price follows the option price and not the map entry.
							for( Entry<EnumPrizeType, Double> entry : menuItemOption.ilhmDPrize.entrySet() ){
								//skip normal / promotion / F19
								if( entry.getKey() != EnumPrizeType.NORMAL 
										&& entry.getKey() != EnumPrizeType.PROMOTION 
										&& entry.getKey() != EnumPrizeType.F19 ){
									Double dAccumulate = ilhmTempBasePrize.get( entry.getKey() );
									
									if( dAccumulate == null ){
										dAccumulate = 0.0;
									}
									
									dAccumulate += entry.getValue();
							
									ilhmTempBasePrize.put(  entry.getKey(),  dAccumulate );
								}
								
							}	//end entry set
							
							final Double dOptionPrize = menuItemOption.getOptionPrize();
									
							// With no option price the result has no NORMAL entry at all. For
							// example, option price 50 plus one other price type of 10 gives two
							// entries, 10.0 for that type and NORMAL 50.0.
							if( dOptionPrize != null ){
								Double dAccumulate = 
										ilhmTempBasePrize.get( 
												EnumPrizeType.NORMAL );
								
								
								if( dAccumulate == null ){
									dAccumulate = 0.0;
								}
								
								dAccumulate += dOptionPrize;
						
								ilhmTempBasePrize.put( EnumPrizeType.NORMAL, dAccumulate );										
							}		
							//if promotion exist, set to normal price
							ilhmTempBasePrize.remove( EnumPrizeType.PROMOTION  );
							
						} //end menuItemOption not null
						
						//get addon prize
						for( StoreAppMenuItemOption saAddOns : 
							oicRecord.alV30AddOns ){
							StoreAppMenuItemOption saFoundMenu = null;
							
							//first find layer
							for( StoreAppMenuItemOption optionInfo : 
								menuItemOption.alSubOptions ){
								
								// The add-on is matched in two steps, first its parent layer by
								// strUpperLayerId and then the option inside that layer. Both
								// comparisons ignore case.
								if( optionInfo.strOptionId.equalsIgnoreCase( saAddOns.strUpperLayerId ) ){
									
									//found
									for( StoreAppMenuItemOption miInfo : 
										optionInfo.alSubOptions ){
										// Every sub-option is scanned, so when two share an id the
										// last one wins.
										if( saAddOns.strOptionId.equalsIgnoreCase( 
												miInfo.strOptionId ) ){
											//found
											saFoundMenu = miInfo;
										}
									}
									
									// An add-on with no matching entry in the current menu adds
									// nothing to the price, and the row is still kept.
									if( saFoundMenu != null ){
										for( Entry<EnumPrizeType, Double> entry : 
											saFoundMenu.ilhmDPrize.entrySet() ){
											//skip normal / promotion / F19
											if( entry.getKey() != EnumPrizeType.NORMAL 
													&& entry.getKey() != EnumPrizeType.PROMOTION 
													&& entry.getKey() != EnumPrizeType.F19 ){
												// Add-ons, choice items and options all add into the
												// one ilhmTempAddOnPrize. For example, an add-on
												// with NORMAL 10 and a choice with NORMAL 5 are
												// stored together as NORMAL 15.0.
												Double dAccumulate = ilhmTempAddOnPrize.get( entry.getKey() );
												
												if( dAccumulate == null ){
													dAccumulate = 0.0;
												}
												
												dAccumulate += entry.getValue();
										
												ilhmTempAddOnPrize.put(  entry.getKey(),  dAccumulate );
											}
										}

										
										Double dOptionPrize = saFoundMenu.getOptionPrize();
										
										if( dOptionPrize != null ){
											Double dAccumulate = 
													ilhmTempAddOnPrize.get( 
															EnumPrizeType.NORMAL );
											
											
											if( dAccumulate == null ){
												dAccumulate = 0.0;
											}
											
											dAccumulate += dOptionPrize;
									
											ilhmTempAddOnPrize.put( EnumPrizeType.NORMAL, dAccumulate );										
										}										
										//if promotion exist, set to normal price
										ilhmTempAddOnPrize.remove( EnumPrizeType.PROMOTION  );
										
									} // end found add on
								}	//end find layer
							}	//loop layers
						}	//loop add on options

						//get choice item prize
						for( StoreAppMenuItemOption saChoiceItem : 
							oicRecord.alV30ChoiceItems ){
							// This uses the same two-step lookup and the same summing rules as the
							// add-ons, into the same add-on total.
							StoreAppMenuItemOption saFoundMenu = null;
							
							//first find layer
							for( StoreAppMenuItemOption optionInfo : 
								menuItemOption.alSubOptions ){
								
								if( optionInfo.strOptionId.equalsIgnoreCase( saChoiceItem.strUpperLayerId ) ){
									
									//found
									for( StoreAppMenuItemOption miInfo : 
										optionInfo.alSubOptions ){
										if( saChoiceItem.strOptionId.equalsIgnoreCase( 
												miInfo.strOptionId ) ){
											//found
											saFoundMenu = miInfo;
										}
									}
									
									if( saFoundMenu != null ){
										for( Entry<EnumPrizeType, Double> entry : 
											saFoundMenu.ilhmDPrize.entrySet() ){
											//skip normal / promotion / F19
											if( entry.getKey() != EnumPrizeType.NORMAL 
													&& entry.getKey() != EnumPrizeType.PROMOTION 
													&& entry.getKey() != EnumPrizeType.F19 ){
												Double dAccumulate = ilhmTempAddOnPrize.get( entry.getKey() );
												
												if( dAccumulate == null ){
													dAccumulate = 0.0;
												}
												
												dAccumulate += entry.getValue();
										
												ilhmTempAddOnPrize.put(  entry.getKey(),  dAccumulate );
											}
										}

										
										Double dOptionPrize = saFoundMenu.getOptionPrize();
										
										if( dOptionPrize != null ){
											Double dAccumulate = 
													ilhmTempAddOnPrize.get( 
															EnumPrizeType.NORMAL );
											
											
											if( dAccumulate == null ){
												dAccumulate = 0.0;
											}
											
											dAccumulate += dOptionPrize;
									
											ilhmTempAddOnPrize.put( EnumPrizeType.NORMAL, dAccumulate );										
										}										
										//if promotion exist, set to normal price
										ilhmTempAddOnPrize.remove( EnumPrizeType.PROMOTION  );
										
									} // end found choice item
								}	//end find layer
							}	//loop layers
						}	//end choice item

						
						//get option item prize
						for( StoreAppMenuItemOption saOptItem : 
							oicRecord.alV30Options ){
							// This uses the same lookup and summing rules again, so options also
							// add into the combined add-on total.
							StoreAppMenuItemOption saFoundMenu = null;
							
							//first find layer
							for( StoreAppMenuItemOption optionInfo : 
								menuItemOption.alSubOptions ){
								
								if( optionInfo.strOptionId.equalsIgnoreCase( saOptItem.strUpperLayerId ) ){
									
									//found
									for( StoreAppMenuItemOption miInfo : 
										optionInfo.alSubOptions ){
										if( saOptItem.strOptionId.equalsIgnoreCase( 
												miInfo.strOptionId ) ){
											//found
											saFoundMenu = miInfo;
										}
									}
									
									if( saFoundMenu != null ){
										for( Entry<EnumPrizeType, Double> entry : 
											saFoundMenu.ilhmDPrize.entrySet() ){
											//skip normal / promotion / F19
											if( entry.getKey() != EnumPrizeType.NORMAL 
													&& entry.getKey() != EnumPrizeType.PROMOTION 
													&& entry.getKey() != EnumPrizeType.F19 ){
												Double dAccumulate = ilhmTempAddOnPrize.get( entry.getKey() );
												
												if( dAccumulate == null ){
													dAccumulate = 0.0;
												}
												
												dAccumulate += entry.getValue();
										
												ilhmTempAddOnPrize.put(  entry.getKey(),  dAccumulate );
											}
										}

										
										Double dOptionPrize = saFoundMenu.getOptionPrize();
										
										if( dOptionPrize != null ){
											Double dAccumulate = 
													ilhmTempAddOnPrize.get( 
															EnumPrizeType.NORMAL );
											
											
											if( dAccumulate == null ){
												dAccumulate = 0.0;
											}
											
											dAccumulate += dOptionPrize;
									
											ilhmTempAddOnPrize.put( EnumPrizeType.NORMAL, dAccumulate );										
										}										
										//if promotion exist, set to normal price
										ilhmTempAddOnPrize.remove( EnumPrizeType.PROMOTION  );
										
									} // end found option item
								}	//end find layer
							}	//loop layers
						}	//end option item

						// Each price is stored as "TYPE|value" pairs joined by commas, for example
						// "NORMAL|50.0,F20|10.0", in the map's iteration order. An empty map
						// writes an empty string, which overwrites any earlier value.
						StringBuilder sSetDBInfo = new StringBuilder();						
						
						for( Entry<EnumPrizeType, Double> entry : 
							ilhmTempBasePrize.entrySet() ){
							if( sSetDBInfo.length() > 0 ){
								sSetDBInfo.append( "," );
							}
							
							sSetDBInfo.append( 
									entry.getKey().name() ).append( "|" ).append( 
											String.valueOf( entry.getValue() ) );
							
						}
						
						cvUpdate.put( StoreAppOrderItemTable.eColumns.AR_STR_BASEPRIZE.name(), 
								sSetDBInfo.toString() );

						
						// The builder is cleared so the add-on string does not carry over the
						// base-price text.
						sSetDBInfo.setLength( 0 );
						
						for( Entry<EnumPrizeType, Double> entry : 
							ilhmTempAddOnPrize.entrySet() ){
							if( sSetDBInfo.length() > 0 ){
								sSetDBInfo.append( "," );
							}
							
							sSetDBInfo.append( 
									entry.getKey().name() ).append( "|" ).append( 
											String.valueOf( entry.getValue() ) );
							
						}

						cvUpdate.put( StoreAppOrderItemTable.eColumns.AR_STR_ADDONPRIZE.name(), 
								sSetDBInfo.toString() );			

						// Each row is updated by its own _id, so rows of other orders are never
						// touched.
						StoreAppContentProvider.resolver.update( 
								StoreAppContentProvider.getDatabaseUri( StoreAppOrderItemTable.TABLENAME ), 
								cvUpdate, 
								StoreAppOrderItemTable.eColumns._id.name() + " =?", 
								new String[]{ String.valueOf( _id ) } );
						
						
					} else {
						//item not found
						ilhmRemoveItems.put( 
								_id, 
								oicRecord.itemName );
						
					}
					
					
				} while( c.moveToNext() );
			}
			
			c.close();
		} 
		
		// The deletes run only after the cursor is closed, so rows are not removed while the
		// cursor is still reading them.
		if( ilhmRemoveItems.size() > 0 ) {
			for( Entry<Integer, String> entry : ilhmRemoveItems.entrySet() ){
			
				StoreAppContentProvider.resolver.delete( 
						StoreAppContentProvider.getDatabaseUri( 
								StoreAppOrderItemTable.TABLENAME ), 
								StoreAppOrderItemTable.eColumns._id.name() + " =?", 
								new String[]{ String.valueOf( entry.getKey() ) } );
			
				// One name is added per deleted row, so the same item added twice appears twice.
				alStrResult.add( entry.getValue() );
			}
		}
		
		return alStrResult;
	}
	
	
	
	
	
	/**
	 * Logs every row of the table, one line per record, with each column read as a string and
	 * followed by " | ". The cursor is closed here.
	 */
	public static void showDBTableData( Uri tableUri ){

		if( BuildConfigWrapper.inDebug() ){
			Log.d( TAG, "Dumping " + tableUri.getHost() );
		}
		
		Cursor cOpenDB = StoreAppContentProvider.resolver.query( 
				tableUri, 
				null, 
				null, 
				null, 
				null );
		
		if( cOpenDB != null ){
			
			if( cOpenDB.moveToFirst() ){
				StringBuilder sBuild = new StringBuilder();
				int iRecordTag = 0;
				
				do{
					sBuild.setLength( 0 );
									
					for( int i = 0 ; i < cOpenDB.getColumnCount() ; i++ ){
						sBuild.append( 
								cOpenDB.getString( i ) ).append( " | " );
					}

					if( BuildConfigWrapper.inDebug() ){
						Log.d( TAG, "record" + String.valueOf( iRecordTag++ ) + "= " + sBuild.toString() );
					}
					
					
				} while( cOpenDB.moveToNext() );
			}
			
			cOpenDB.close();
		}		
	}
	
	
	/**
	 * Unlike showDBTableData, this does not close the cursor. It is left positioned past the last
	 * row, and the caller still owns it.
	 */
	public static void dumpCursor( Cursor cOpenDB ){
		
		if( cOpenDB != null ){
			
			if( cOpenDB.moveToFirst() ){
				StringBuilder sBuild = new StringBuilder();
				int iRecordTag = 0;
				
				do{
					sBuild.setLength( 0 );
									
					for( int i = 0 ; i < cOpenDB.getColumnCount() ; i++ ){
						sBuild.append( 
								cOpenDB.getString( i ) ).append( " | " );
					}

					if( BuildConfigWrapper.inDebug() ){
						Log.d( TAG, "record" + String.valueOf( iRecordTag++ ) + "= " + sBuild.toString() );
					}					
				} while( cOpenDB.moveToNext() );
			}			
		}		
	}	
	
	
	public static StoreAppVIPUserInfo queryVIPInfo(){
		return queryVIPInfo( null );
	}
	
	
	
	/**
	 * A null or empty brand id queries the whole table. In either case only the first row is
	 * returned, and null is returned when nothing matches or the query gives no cursor.
	 */
	public static StoreAppVIPUserInfo queryVIPInfo( String strBrandId ){
		Cursor cOpenDB = null; 
		if( strBrandId == null || strBrandId.length() == 0 ){
			/*
			 * normal query
			 */
			cOpenDB= StoreAppContentProvider.resolver.query( 
					StoreAppContentProvider.getDatabaseUri( 
							StoreAppVipInfoTable.TABLENAME ), 
					null, 
					null, 
					null, 
					null );
			
		} else { //condition query
			cOpenDB= StoreAppContentProvider.resolver.query( 
					StoreAppContentProvider.getDatabaseUri( 
							StoreAppVipInfoTable.TABLENAME ), 
					null, 
					StoreAppVipInfoTable.eColumns.STR_BRANDNAME.name() + " =? ", 
					new String[]{ strBrandId }, 
					null );
						
		}
			
		if( cOpenDB != null ){
			StoreAppVIPUserInfo saResult = null;
			// getVIPInfo reads the current row, so the cursor must be moved onto the first row
			// before it is called.
			cOpenDB.moveToFirst();
			if( cOpenDB.getCount() > 0 ){
				saResult = getVIPInfo( cOpenDB );
			}
			cOpenDB.close();
			return saResult;
		}
		
		return null;
	}
	
	/**
	 * Looks up a single row by its _id. It returns null when no row matches.
	 */
	public static StoreAppVIPUserInfo queryVIPInfo( int iIndexId ){
		Cursor cOpenDB = null; 
		
		//condition query
		cOpenDB= StoreAppContentProvider.resolver.query( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppVipInfoTable.TABLENAME ), 
				null, 
				StoreAppVipInfoTable.eColumns._id.name() + " =? ", 
				new String[]{ String.valueOf( iIndexId ) }, 
				null );
	
		
		if( cOpenDB != null ){
			StoreAppVIPUserInfo saResult = null;
			cOpenDB.moveToFirst();
			if( cOpenDB.getCount() > 0 ){
				saResult = getVIPInfo( cOpenDB );
			}
			cOpenDB.close();
			return saResult;
		}
		return null;
	}	
	
	
	/**
	 * Every field is read by its enum ordinal. The cursor must therefore come from a query with a
	 * null projection on the VIP table, with its columns in eColumns order, and already be on a
	 * row.
	 */
	public static StoreAppVIPUserInfo getVIPInfo( Cursor cOpenDB ){
		StoreAppVIPUserInfo saResult = new StoreAppVIPUserInfo();
		
		saResult._id = 
				cOpenDB.getInt( StoreAppVipInfoTable.eColumns._id.ordinal() );		
		saResult.strAddress = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_ADDRESS.ordinal() );
		saResult.cBirthday = 
				StoreAppUtils.getCalendarFromStr( 
						cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_BIRTHDAY.ordinal() ) );
		saResult.strBrandId = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_BRANDNAME.ordinal() );
		saResult.strEmail = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_EMAIL.ordinal() );
		saResult.strLevel = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_LEVEL.ordinal() );
		// Gender and ISVALID are stored as integers and turned back into enums here. This pairs
		// with the ordinal() values written in updateVIPInfo.
		saResult.eGender = 
				EnumGender.parse( cOpenDB.getInt( StoreAppVipInfoTable.eColumns.I_GENDER.ordinal() ) ) ;
		saResult.iLevel = 
				cOpenDB.getInt( StoreAppVipInfoTable.eColumns.I_LEVEL.ordinal() );
		saResult.strName = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_NAME.ordinal() );
		saResult.strMobile = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_PHONE.ordinal() );
		saResult.strRegion = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_REGION.ordinal() );
		saResult.strVIPCardSN = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VIPCARDSN.ordinal() );
		saResult.strVIPId = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VIPID.ordinal() );
		saResult.dTotalSpend = 
				cOpenDB.getDouble( StoreAppVipInfoTable.eColumns.D_TOTALSPEND.ordinal() );
		saResult.dTotalBonus = 
				cOpenDB.getDouble( StoreAppVipInfoTable.eColumns.D_TOTALBONUS.ordinal() );
		saResult.dtValid.dtStartDateTime = 
				StoreAppUtils.getCalendarFromStr( 
						cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VALIDSTART.ordinal() ) );
		saResult.dtValid.dtEndDateTime = 
				StoreAppUtils.getCalendarFromStr( 
						cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_VALIDEND.ordinal() ) );
		saResult.strTempPassword = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_TEMPPASS.ordinal() );		
		saResult.strBrandName = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_BRANDLOCALENAME.ordinal() );		
		saResult.strArea = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_AREA.ordinal() );		
		saResult.strCity = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_CITY.ordinal() );			
		saResult.strUid = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_UID.ordinal() );
		saResult.strRegionId = 
				cOpenDB.getString( StoreAppVipInfoTable.eColumns.STR_REGIONID.ordinal() );
		saResult.eValid = EnumYesNo.parse( 
				cOpenDB.getInt( StoreAppVipInfoTable.eColumns.ISVALID.ordinal() ) );
	
		return saResult;		
	}
	
	/*
	 * insert or update database, set id and return it, -1 on failure
	 */
	public static int updateVIPInfo( StoreAppVIPUserInfo updateUserInfo ){
		
		ContentValues cvUpdate = new ContentValues();
		
		if( updateUserInfo.strAddress.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_ADDRESS.name(), 
					updateUserInfo.strAddress );
		}
		
		if( updateUserInfo.cBirthday != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_BIRTHDAY.name(), 
					StoreAppUtils.getISOUTCString( updateUserInfo.cBirthday ) );
		}
		
		
		if( updateUserInfo.strBrandId.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_BRANDNAME.name(), 
					updateUserInfo.strBrandId );
		}		
		
		
		if( updateUserInfo.strEmail.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_EMAIL.name(), 
					updateUserInfo.strEmail );
		}		
		
		
		if( updateUserInfo.strLevel.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_LEVEL.name(), 
					updateUserInfo.strLevel );
		}		
		
		
		if( updateUserInfo.eGender != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.I_GENDER.name(), 
					updateUserInfo.eGender.ordinal() );
		}		
		
		
		if( updateUserInfo.iLevel > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.I_LEVEL.name(), 
					updateUserInfo.iLevel );
		}		
		
		if( updateUserInfo.strName.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_NAME.name(), 
					updateUserInfo.strName );
		}		
		
		
		if( updateUserInfo.strMobile.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_PHONE.name(), 
					updateUserInfo.strMobile );
		}		
		
		
		if( updateUserInfo.strRegion.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_REGION.name(), 
					updateUserInfo.strRegion );
		}		
		
		
		if( updateUserInfo.strVIPCardSN.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VIPCARDSN.name(), 
					updateUserInfo.strVIPCardSN );
		}		
		
		
		if( updateUserInfo.strVIPId.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VIPID.name(), 
					updateUserInfo.strVIPId );
		}		
		
		
		if( updateUserInfo.strTempPassword.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_TEMPPASS.name(), 
					updateUserInfo.strTempPassword );
		}
		
		
		if( updateUserInfo.strBrandName.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_BRANDLOCALENAME.name(), 
					updateUserInfo.strBrandName );
		}
		
		
		if( updateUserInfo.strArea.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_AREA.name(), 
					updateUserInfo.strArea );
		}
		
		
		if( updateUserInfo.strCity.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_CITY.name(), 
					updateUserInfo.strCity );
		}				

		
		if( updateUserInfo.strUid.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_UID.name(), 
					updateUserInfo.strUid );
		}
		
		
		if( updateUserInfo.strRegionId.length() > 0 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_REGIONID.name(), 
					updateUserInfo.strRegionId );
		}
		
		
		// The 0.001 threshold means a total of exactly zero is never written.
		if( updateUserInfo.dTotalSpend > 0.001 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.D_TOTALSPEND.name(), 
					updateUserInfo.dTotalSpend );
		}
		
	
		if( updateUserInfo.dTotalBonus > 0.001 ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.D_TOTALBONUS.name(), 
					updateUserInfo.dTotalBonus );
		}
		
		if( updateUserInfo.dtValid.dtStartDateTime != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VALIDSTART.name(), 
					StoreAppUtils.getISOUTCString( updateUserInfo.dtValid.dtStartDateTime ) );
		}

		if( updateUserInfo.dtValid.dtEndDateTime != null ){
			cvUpdate.put( 
					StoreAppVipInfoTable.eColumns.STR_VALIDEND.name(), 
					StoreAppUtils.getISOUTCString( updateUserInfo.dtValid.dtEndDateTime ) );
		}
		
		// ISVALID is always written, even when every other field was skipped.
		cvUpdate.put( 
				StoreAppVipInfoTable.eColumns.ISVALID.name(), 
				updateUserInfo.eValid.ordinal() );
		
		// The row with the given _id is updated if it exists; otherwise a new row is inserted.
		Uri uriInert = StoreAppContentProvider.autoInsertOrUpdate( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppVipInfoTable.TABLENAME ), 
				cvUpdate, 
				StoreAppVipInfoTable.eColumns._id.name() + " =? ", 
				new String[]{ String.valueOf( updateUserInfo._id ) } );
		
		try{
			// The row id is taken from the last segment of the returned uri and stored back into
			// updateUserInfo. When that segment cannot be parsed as an int, updateUserInfo._id is
			// left unchanged and -1 is returned.
			updateUserInfo._id = Integer.parseInt( uriInert.getLastPathSegment() );
			
			return updateUserInfo._id;
		} catch( Exception e ){
			//error
		}
		
		return -1;
		
	}
	
	/**
	 * Deletes every VIP row whose ISVALID holds ordinal 0, which is the value updateVIPInfo writes
	 * for the first EnumYesNo constant.
	 */
	public static void clearVIPInfoNotValid(){
		StoreAppContentProvider.resolver.delete( 
				StoreAppContentProvider.getDatabaseUri( 
						StoreAppVipInfoTable.TABLENAME ), 
			StoreAppVipInfoTable.eColumns.ISVALID.name() + " =0 ", 
			null );
	}

}
