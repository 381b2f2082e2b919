/*
 * Static helpers for media files. They make a video thumbnail, look up an image's MediaStore
 * thumbnail path, classify or name a path by its text, prepare a receipt folder on external
 * storage and open a file in another app. The methods share no state; each works only on the path,
 * Uri or File passed in.
 */
package com.minetro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtill {

	/**
	 * Returns null when the path is null or five characters or shorter, when no mini thumbnail can
	 * be made, or when an exception is caught and logged.
	 */
	public static Bitmap setImageFromVideo(Context activity, String V_Path){//video path url
		Bitmap bmThumbnail = null;
		try {
			if(V_Path != null && V_Path.length()>5){
				bmThumbnail = ThumbnailUtils.createVideoThumbnail(V_Path, MediaStore.Video.Thumbnails.MINI_KIND);
			}		
		} catch (Exception e) {
			CommonUtill.printLog("Error:", Log.getStackTraceString(e));
		}
		return bmThumbnail;
	}

	/**
	 * Runs two queries: it reads the image's row id from the given Uri, then looks up the stored
	 * mini thumbnail for that id. The Uri must resolve to at least one row, because the first row
	 * is read unchecked.
	 */
	public static String getThumbnailPath(Context activity, Uri uri)	 {
		final String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		CursorLoader cursorLoader = new CursorLoader(activity,uri, proj, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		cursor.moveToFirst();
		long imageId = cursor.getLong(column_index);
		cursor.close();

		// This stays empty and is returned as is when no mini thumbnail is stored for the image.
		String image_path = "";

		cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			image_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		}
		if (cursor != null) {
			cursor.close();
		}

		return image_path;
	}


	/**
	 * Matches the text after the last dot, ignoring case: "IMG_01.JPG" gives "image", "clip.3gpp"
	 * gives "video" and "notes.pdf" gives "file".
	 */
	public static String checkFIletype(String PicturePath) {
		// With no dot, lastIndexOf returns -1, so the whole path is compared; for example,
		// "/data/raw" gives "file".
		String extension = PicturePath.substring(PicturePath.lastIndexOf(".")+1, PicturePath.length());

		// add more if required
		ArrayList<String> imageFileExtensions = new ArrayList<String>();
		imageFileExtensions.add("jpg");
		imageFileExtensions.add("png");
		imageFileExtensions.add("gif");
		imageFileExtensions.add("jpeg");

		ArrayList<String> videoFileExtensions = new ArrayList<String>();
		videoFileExtensions.add("mp4");
		videoFileExtensions.add("3gpp");
		videoFileExtensions.add("3gp");
		videoFileExtensions.add("flv");
		videoFileExtensions.add("mkv");

		if (imageFileExtensions.contains(extension.toLowerCase())){
			return "image";
		}else if (videoFileExtensions.contains(extension.toLowerCase())){
			return "video";
		}else {
			return "file";
		}

	}
	/**
	 * Returns the text after the last slash, so "/sdcard/MineTro/a.jpg" gives "a.jpg"; a path
	 * without a slash comes back whole.
	 */
	public static String getFileName(String PicturePath) {
		return PicturePath.substring(PicturePath.lastIndexOf("/")+1, PicturePath.length());
	}
	public static String getFileType(Activity activity, Uri uri){
		ContentResolver cR = activity.getContentResolver();
		return cR.getType(uri);
	}

	/**
	 * Returns an empty string when external storage is not mounted; otherwise it returns the
	 * absolute path of the MineTro/Receipt folder there.
	 */
	public static String getMediaDirectory(Context activity){
		String path = "";
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File (sdCard.getAbsolutePath() + File.separator + "MineTro/Receipt");
			// The result is ignored, so an existing folder is fine, but a failed creation still
			// returns the path.
			dir.mkdirs();
			path = dir.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Picks the MIME type by substring tests in the order below, not by suffix, so the first match
	 * wins: "a.pdf.txt" opens as PDF. WAV and MP3 are both sent as audio/x-wav, and PNG as
	 * image/jpeg.
	 */
	public static void openFile(Context context, File url) throws IOException {
		// Create URI
		File file = url;
		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Pick the intent (mime) type by comparing the path with known extensions,
		// so Android knows what application to use to open the file
		if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
			// Word document
			intent.setDataAndType(uri, "application/msword");
		} else if(url.toString().contains(".pdf")) {
			// PDF file
			intent.setDataAndType(uri, "application/pdf");
		} else if(url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
			// Powerpoint file
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if(url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
			// Excel file
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if(url.toString().contains(".zip") || url.toString().contains(".rar")) {
			// ZIP or RAR archive
			intent.setDataAndType(uri, url.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
		} else if(url.toString().contains(".rtf")) {
			// RTF file
			intent.setDataAndType(uri, "application/rtf");
		} else if(url.toString().contains(".wav") || url.toString().contains(".mp3")) {
			// WAV or MP3 audio file
			intent.setDataAndType(uri, "audio/x-wav");
		} else if(url.toString().contains(".gif")) {
			// GIF file
			intent.setDataAndType(uri, "image/gif");
		} else if(url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
			// JPG or PNG file
			intent.setDataAndType(uri, "image/jpeg");
		} else if(url.toString().contains(".txt")) {
			// Text file
			intent.setDataAndType(uri, "text/plain");
		} else if(url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
				url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
			// Video files
			intent.setDataAndType(uri, "video/*");
		} else {
			// Unknown extension: Android shows all installed applications to choose from
			intent.setDataAndType(uri, "*/*");
		}

		// Starting an activity from a non-Activity context needs the new-task flag. If no app
		// handles the type, startActivity throws ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
