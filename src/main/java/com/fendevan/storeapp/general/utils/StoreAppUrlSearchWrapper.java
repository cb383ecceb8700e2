/*
 * Fetches a URL's content, caches it in internal storage, and records each cached file name with
 * the server's Last-Modified time in a content-provider table. A HEAD request and a table lookup
 * decide whether the cached copy is still current. If it is, or if anything fails, an IOException
 * is thrown inside the method and the outer catch serves the cached file instead. The file name
 * picks the download branch: zip archives, images, or text that must parse as XML or JSON before
 * it is saved. The return type depends on the path taken, so callers must check it.
 */
package com.fendevan.storeapp.general.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fendevan.storeapp.general.BuildConfigWrapper;
import com.fendevan.storeapp.general.JsonParserFactory;
import com.fendevan.storeapp.general.StoreAppXmlParser;
import com.fendevan.storeapp.general.datastructure.StoreAppBitmap;
import com.fendevan.storeapp.general.datastructure.tables.StoreAppImageFileTable;
import com.fendevan.storeapp.general.db.StoreAppContentProvider;
import com.fendevan.storeapp.general.http.Asset;
import com.fendevan.storeapp.general.http.HttpResult;
import com.fendevan.storeapp.general.http.HttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StoreAppUrlSearchWrapper {
	
	/**
	 * Picks the handling after download: TEXT is parsed and saved as a string, IMAGE as a bitmap,
	 * and NONE is used for zip archives, whose raw bytes are saved.
	 */
	enum FILETYPE { NONE, TEXT, IMAGE }
	private static final String TAG = "StoreAppUtils";

	/**
	 * Same as the full overload with no POST body, so names that are neither zip nor image are
	 * fetched with GET.
	 */
	public static Object getDataAndCacheIt(final Context context, final URL fileUrl, String storeAppfileName, final int iImageSampleScale, boolean bOnlyGetIfFileIsModified) throws IOException {
		return getDataAndCacheIt(context, fileUrl, null, storeAppfileName, iImageSampleScale, bOnlyGetIfFileIsModified);
	}
	
	/**
	 * A fresh download returns a String, a StoreAppBitmap or a ZipEntry. A cached copy returns a
	 * String, a StoreAppBitmap, a ZipInputStream or a BufferedInputStream. An IOException is
	 * thrown when neither the network nor the cache yields data.
	 */
	public static Object getDataAndCacheIt(final Context context, final URL fileUrl, final String postData, String storeAppfileName, final int iImageSampleScale, boolean bOnlyGetIfFileIsModified) throws IOException {
		
		FILETYPE fileType = FILETYPE.NONE;
		
		final ContentResolver cr = context.getContentResolver();
		// Nulls become empty strings so the length checks below work; an empty name skips the
		// freshness check and saving, and makes any failure rethrow.
		String postBuilder = postData == null ? "" : postData;
		storeAppfileName = storeAppfileName == null ? "" : storeAppfileName;
		
		try {
			int iImageCached = 0;
			long fileModifiedDate_XML = 0;
			long fileModifiedDate_Server = 0;
			
			// Names containing ".json" in any case skip the HEAD request and table lookup, so
			// their server date stays 0 and the unchanged-file shortcut below never applies.
			if (storeAppfileName.length() > 0 && storeAppfileName.toLowerCase().indexOf(".json")  < 0 ) {
				
				// Check whether the file is already existing.
				if (bOnlyGetIfFileIsModified) {
					// Throwing here jumps straight to the cache fallback, with no network call,
					// whenever a copy already exists.
					if (StoreAppUtils.testFileExistsInternal(context, storeAppfileName))
						throw new IOException();
				}
					
				// Make sure that its not a local file.
				if (fileUrl.getProtocol().equalsIgnoreCase("file")) {
					throw new IOException();
				}
				Calendar cal_start = Calendar.getInstance(Locale.getDefault());
				
				// The result may be null, in which case no server date is read.
				HttpResult<?> result = HttpUtils.getInstance().head(fileUrl.toString());
				
				@SuppressLint("SimpleDateFormat") 
				SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
				List<String> list1 = result != null ? result.getHttpResponseHeader().get("last-modified") : null;
				if (list1 != null) {
					// Only the first Last-Modified value is used; a parse failure leaves the
					// server date at 0.
					final String Date1 = list1.get(0);
					
					try {
						fileModifiedDate_Server = format.parse(Date1).getTime();
					} catch (ParseException e) {
						if (BuildConfigWrapper.inDebug()) {
							e.printStackTrace();
						}
					}
				}
				
				Calendar cal_end = Calendar.getInstance(Locale.getDefault());
				if (cal_start != null && cal_end != null) {
					long result_time = cal_end.getTimeInMillis() - cal_start.getTimeInMillis();
					Log.d("amst", "get file datatype. connection time = " + result_time);
					// 20 * 1000 ms is 20 seconds; going over only logs a message and does not
					// abort.
					if (result_time > 20 * 1000) {
						Log.d("amst", "get file datatype over time...");
					}
				}

				
				// Check whether the file has been saved within the local database.
				Cursor imageCursor = cr.query(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
											null, 
											StoreAppImageFileTable.eColumns.FILENAME.name() + " = ?", 
											new String[] { storeAppfileName }, 
											null);
				
				if (imageCursor != null) {
					if (imageCursor.moveToFirst() ) {
						// LASTMODIFIED is read using its enum ordinal as the column index, so the
						// table's column order must match the enum order.
						iImageCached = imageCursor.getCount();
						if (iImageCached > 0)
							fileModifiedDate_XML = imageCursor.getLong(StoreAppImageFileTable.eColumns.LASTMODIFIED.ordinal());
					}
					imageCursor.close();
				}
			}
			
			// Check whether the file has been already saved locally.
			// If yes and the content has NOT changed, don't download it.
			if (StoreAppUtils.testFileExistsInternal(context, storeAppfileName) && (fileModifiedDate_Server > 0 && fileModifiedDate_Server == fileModifiedDate_XML)) {
				// Both dates must be non-zero and equal. For example, a missing header gives 0 and
				// forces a new download even when the file exists.
				throw new IOException();
			}
			
			Calendar cal_start_get = Calendar.getInstance(Locale.getDefault());
			Object returnValue = null;
			byte[] imageBuffer = null;
			Bitmap decodedImage = null;
			
			HttpResult<String> result  = null;         

			HttpResult<Asset> result_file = null;

			try {

				// This test is case-sensitive and runs before the image test, so any name
				// containing ".zip" takes this branch.
				if (storeAppfileName.contains(".zip")) {
					result  = null;
					result_file = HttpUtils.getInstance().download(fileUrl.toString(), null, null);


					imageBuffer = result_file.getValue().getData();
					ByteArrayInputStream GAInputStream = new ByteArrayInputStream(imageBuffer);
					ZipInputStream GAZipInputStream = new ZipInputStream(GAInputStream);
					ZipEntry GAZipEntry = null;

					GAZipEntry = GAZipInputStream.getNextEntry();

					// Only the first entry is checked, and directories or names with path
					// separators are rejected. An empty archive gives a null entry, whose
					// NullPointerException the catch below turns into an IOException.
					if (GAZipEntry.isDirectory() || GAZipEntry.getName().contains("/") || GAZipEntry.getName().contains("\\")) {
						throw new IOException();
					}

					returnValue = GAZipEntry;
					fileType = FILETYPE.NONE;

				} else if (storeAppfileName.toLowerCase().contains(".jpg") || storeAppfileName.toLowerCase().contains(".jpeg") || storeAppfileName.toLowerCase().contains(".gif") || storeAppfileName.toLowerCase().contains(".png")) {
					result  = null;
					result_file = HttpUtils.getInstance().download(fileUrl.toString(), null, null);
					if (result_file == null) {
						throw new IOException();
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					options.inJustDecodeBounds = true;

					byte[] buffer = result_file.getValue().getData();
					BitmapFactory.decodeByteArray(buffer, 0, buffer.length,options);

					// Images wider than 1080 pixels decode at half size in each dimension; for
					// example, a 1920-wide image decodes at 960.
					if (options.outWidth > 1080)
						options.inSampleSize = 2;
					
					options.inJustDecodeBounds = false;
					// Wrapped weakly; the strong local reference keeps it alive until it is used.
					decodedImage = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,options);
					returnValue = new WeakReference<>(decodedImage);
					fileType = FILETYPE.IMAGE;
				} else {

					// With no POST body the request is a GET. With a body, names containing
					// ".json" (case-sensitive here) are posted as JSON and others as a plain POST.
					if (postBuilder.length() == 0) {
						result  = HttpUtils.getInstance().get(fileUrl.toString());
					} else {
						if (storeAppfileName.contains(".json")) {
							result  = HttpUtils.getInstance().postJson(fileUrl.toString(), postBuilder);
						} else {
							result  = HttpUtils.getInstance().post(fileUrl.toString(), postBuilder);
						}
					}
					

					if (result  == null || result .getValue() == null) {
						throw new IOException();
					}

					returnValue = result .getValue();
					fileType = FILETYPE.TEXT;

				}

			} catch (Exception e) {
				if (BuildConfigWrapper.inDebug())
					e.printStackTrace();
				throw new IOException();
			}
			
			Calendar cal_end_get = Calendar.getInstance(Locale.getDefault());
			if (cal_start_get != null && cal_end_get != null) {
				long result_time = cal_end_get.getTimeInMillis() - cal_start_get.getTimeInMillis();
				Log.d("amst", "get xml. connection time = " + result_time);
				if (result_time > 20 * 1000) {
					Log.d("amst", "get content" + "over time...");
				}
			}
		
			
			if (fileType == FILETYPE.TEXT && returnValue != null) {


				// Check whether the data contains XML or JSON.
				boolean bIsXml = false;

				try {

					// XML is detected by attempting a DOM parse; the exception is swallowed and
					// only leaves bIsXml false.
					StoreAppXmlParser.getDOMParser((String)returnValue);
					bIsXml = true;
				} catch (Exception e) {
				}


				boolean bIsJson = false;


				if (bIsXml == false) {

					// Text that is not XML goes to the JSON parser. If that throws, the exception
					// leaves this block before anything is saved, so only text one of the parsers
					// accepts is cached.
					JsonParserFactory.parseJsonResponse(context, (String)returnValue);
					bIsJson = true;

				}

				if ((bIsXml  || bIsJson)  && storeAppfileName.length() > 0) {
					StoreAppUtils.saveFileInternal(context, storeAppfileName, (String)returnValue);

					ContentValues contentValues = new ContentValues();

					contentValues.put(StoreAppImageFileTable.eColumns.FILENAME.name(), storeAppfileName);
					contentValues.put(StoreAppImageFileTable.eColumns.LASTMODIFIED.name(), fileModifiedDate_Server);

					// A row found by the earlier lookup is updated; otherwise a new row is
					// inserted. For ".json" names no lookup ran, so iImageCached is 0 here.
					if (iImageCached > 0) {
						cr.update(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
														 contentValues, 
														 StoreAppImageFileTable.eColumns.FILENAME.name() + " = ?", 
														 new String[] { storeAppfileName });
					} else {
						cr.insert(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
								 contentValues);
					}

				}



				return returnValue;
			} else if (fileType == FILETYPE.IMAGE && returnValue != null) {

				if (storeAppfileName.length() > 0) {
					@SuppressWarnings("unchecked")
					Bitmap downloadedImage = decodedImage;
					if (downloadedImage != null)
						StoreAppUtils.saveImageInternal(context, storeAppfileName, downloadedImage);
					
					ContentValues contentValues = new ContentValues();
					contentValues.put(StoreAppImageFileTable.eColumns.FILENAME.name(), storeAppfileName);
					contentValues.put(StoreAppImageFileTable.eColumns.LASTMODIFIED.name(), fileModifiedDate_Server);
					
					if (iImageCached > 0) {
						cr.update(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
														 contentValues, 
														 StoreAppImageFileTable.eColumns.FILENAME.name() + " = ?", 
														 new String[] { storeAppfileName });
					} else {
						cr.insert(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
								 contentValues);
					}
				}
				

				// A scale above 1 discards the fresh bitmap after saving it and throws. The
				// fallback then reloads the saved file at the requested scale, for example 4,
				// through loadImageInternal.
				if (iImageSampleScale > 1) {
					final Bitmap bmQuick = decodedImage;
					if (bmQuick != null) {
						bmQuick.recycle();
					}
					throw new IOException();
				}
				final Bitmap bm = decodedImage;
				if (bm == null) {
					throw new IOException();
				}

				StoreAppBitmap returnStoreAppBitmap = new StoreAppBitmap();
				// Reported as 1 even when the decode above used inSampleSize 2.
				returnStoreAppBitmap.iImageSampleScale = 1;
				returnStoreAppBitmap.bitmap = bm;
				return returnStoreAppBitmap;

			} else if (returnValue == null) {
				throw new IOException();
			} else {
				
				// This path is the zip case: the raw archive bytes are cached and the ZipEntry
				// read earlier is returned, not a stream over it.
				if (storeAppfileName.length() <= 0) {
					throw new IOException();
				}

				StoreAppUtils.saveFileInternal(context, storeAppfileName, imageBuffer);
				
				ContentValues contentValues = new ContentValues();
				contentValues.put(StoreAppImageFileTable.eColumns.FILENAME.name(), storeAppfileName);
				contentValues.put(StoreAppImageFileTable.eColumns.LASTMODIFIED.name(), fileModifiedDate_Server);
				
				if (iImageCached > 0) {
					cr.update(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
													 contentValues, 
													 StoreAppImageFileTable.eColumns.FILENAME.name() + " = ?", 
													 new String[] { storeAppfileName });
				} else {
					cr.insert(StoreAppContentProvider.getDatabaseUri(StoreAppImageFileTable.TABLENAME), 
							 contentValues);
				}
				
				
				 return returnValue;
			}
		} catch (IOException e) {
			// Every shortcut and failure above lands here. Without a file name there is nothing
			// cached to load.
			if (storeAppfileName.length() == 0)
				throw new IOException();
			
			String extType = "";
			
			// The extension is everything after the first dot, so "photo.v2.png" yields "v2.png".
			// That matches no type below and is returned as a raw stream.
			if (storeAppfileName.contains("."))
				extType = storeAppfileName.substring(storeAppfileName.indexOf(".") + 1);
			
			if (extType.equalsIgnoreCase("xml") || extType.equalsIgnoreCase("json")) {
				String xmlValue = StoreAppUtils.loadTextFileInternal(context, storeAppfileName);
				
				if (xmlValue == null) {
					throw new IOException();
				}
				
				return xmlValue.toString();
				
			} else if (extType.equalsIgnoreCase("jpg") || extType.equalsIgnoreCase("jpeg")  || extType.equalsIgnoreCase("png") || extType.equalsIgnoreCase("gif")) {
				StoreAppBitmap returnStoreAppBitmap = new StoreAppBitmap();			
				returnStoreAppBitmap.iImageSampleScale = iImageSampleScale;

				returnStoreAppBitmap.bitmap =  StoreAppUtils.loadImageInternal(context, storeAppfileName, iImageSampleScale);


				if (returnStoreAppBitmap.bitmap == null) {
					throw new IOException();
				}
				
				return returnStoreAppBitmap;
			} else if (extType.equalsIgnoreCase("zip"))
			{
				// Unlike the download path, the cached archive is returned as a ZipInputStream
				// positioned before its first entry.
				BufferedInputStream zipFile = StoreAppUtils.loadFileInternal(context, storeAppfileName);
				if (zipFile == null) {
					throw new IOException();
				}
				ZipInputStream zipValue = new ZipInputStream(zipFile);
				return zipValue;
			} else {
				BufferedInputStream zipValue = StoreAppUtils.loadFileInternal(context, storeAppfileName);
				if(zipValue == null){
					throw new IOException();
				}
				return zipValue;
			}
		} 
		
	}
	
}
