/*
 * Keeps a process-wide list of attachment file paths for the current report and manages the files
 * behind them in the service's attachment directory. Files come in through addBitmap and addFile
 * and are added to the shared static list. Each change to the list is pushed to the current
 * package info through updatePackageAttachments. prepareAttachmentsForDB renames every listed file
 * with one shared group suffix and empties the list. getAttachmentPairs later reads those renamed
 * files as Base64. Limits, video detection and pruning all use the same list, which reloads from
 * the directory when empty.
 */
package com.sysabex.service.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.sysabex.common.models.AttachmentPair;
import com.sysabex.common.utils.FileUtility;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AttachmentHelper {	
	
	public enum AttachmentType {
		IMAGE, VIDEO, OTHER
	}

	private static AttachmentHelper mInstance;
	/**
	 * prepareAttachmentsForDB appends this marker; loadPathsOfSavedScreenShots skips names
	 * containing it, and getAttachmentPairs cuts names at it.
	 */
	public static final String GROUP_POSTFIX = "_group_";
    public static final int MAX_DEFAULT_USER_ATT_COUNT = 5;

    public static final int MAX_BETA_TESTER_ATT_COUNT = 1;
	
	/**
	 * Matched as a plain suffix of the lower-cased name, with no dot required.
	 */
	private static final String[] mExtensions = { "jpg", "png", "jpeg"};	
	
	public interface IFileLoadListener {		
		public void onFileLoaded(Bitmap bitmap, String path);		
	}	
		
	private IFileLoadListener mFileLoadListener;
	
	/**
	 * One static list serves every instance. getFilePathes hands it out directly, and
	 * updatePackageAttachments passes the same list object to the package info.
	 */
	private static List<String> sFilePathes;
	
	static {
		sFilePathes = new ArrayList<String>();
	}
	
	private AttachmentHelper() {}

    public static boolean canAddScreenshot() {
        // An empty list triggers a reload from disk first. Example: with the default limit of 5,
        // four paths allow another and five do not.
        if (sFilePathes.size() == 0) {
            loadPathsOfSavedScreenShots();
        }
        return sFilePathes.size() < getMaxAttachmentCount();

    }

    public static int getMaxAttachmentCount() {
        // The storage is looked up by the current package's app id. A report type of "feedback",
        // compared case-insensitively, caps attachments at 1; any other type, or no storage,
        // allows 5.
        Storage storage = StorageManager.getInstance().getStorage(UberService.instance().getPackageInfo().getAppInfo().getAppId());
        if (storage != null) {
            String reportType = storage.getProperties().getReportType();
            if ("feedback".equalsIgnoreCase(reportType)) {
                return MAX_BETA_TESTER_ATT_COUNT;
            }
        }
        return MAX_DEFAULT_USER_ATT_COUNT;
    }
	
	public static boolean canRecordVideo() {

		if(sFilePathes.size() == 0) {
			AttachmentHelper.loadPathsOfSavedScreenShots();
		}
		
		boolean result = true;
		
		// Any path containing "ut-video" blocks recording, so a report holds at most one video.
		for(String fp: sFilePathes) {
			
			if(fp.toLowerCase().contains("ut-video".toLowerCase())) {
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	public static AttachmentHelper getInstance() {
		// The instance is created on first call.
		if(mInstance == null) {
			mInstance = new AttachmentHelper();
		}		
		
		return mInstance;
	}
	
	public void addFilePath(String path) {		
		// Empty and duplicate paths are ignored, so the package info is updated only when the list
		// actually changes.
		if (!TextUtils.isEmpty(path) && !sFilePathes.contains(path)){
			sFilePathes.add(path);
			updatePackageAttachments();
		}		
	}

	private static void updatePackageAttachments() {
        // Skipped while the service or its package info is not available yet.
        if(UberService.instance() != null && UberService.instance().getPackageInfo() != null) {
            UberService.instance().getPackageInfo().setAttachments(sFilePathes);
        }

	}
	
	public boolean hasFile(String filepath) {
		boolean result = false;		
		
		if (sFilePathes != null && !TextUtils.isEmpty(filepath)) {
			for(String path : sFilePathes) {
				// Exact string match, so the same file reached by a different path string does not
				// count.
				if(path.equals(filepath)) {
					result = true;
					break;
				}
			}
		}		
		
		return result;
	}
	
	public List<String> getFilePathes() {
		return sFilePathes;
	}
	
	public List<String> prepareAttachmentsForDB() {			
		
		List<String> prepared = new ArrayList<String>();
		
		// One timestamp is shared by the whole batch, so all files of one report get the same
		// group. Example: "/att/shot.jpg" with stamp "123" becomes "/att/shot.jpg_group_123".
		String stamp = String.valueOf(System.currentTimeMillis());		
		for(int i = 0; i < sFilePathes.size(); i++) {
			String old = sFilePathes.get(i);
			prepared.add(renameFileWithGroupId(old, stamp));
		}
		
		// The list is emptied after renaming. The renamed files contain GROUP_POSTFIX, so a later
		// directory reload does not bring them back.
		clearPathsOfAttachments();		
		
		return prepared;		
	}
	
	private String renameFileWithGroupId(String sourcePath, String group) {
		String newName = sourcePath + GROUP_POSTFIX + group;		
		File source = new File(sourcePath); 		
		File renamed = new File(newName);		
		// The rename result is not checked; the new name is returned whether or not the rename
		// took place.
		source.renameTo(renamed);		
		return newName;		
	}
	
	public void overrideBitmap(Bitmap bitmap, String orig) {
		// The old file is removed first, and the new bitmap is then written to the same path as
		// JPEG at quality 80.
		deleteFile(orig);
    	File file = new File(orig);
        try { 
			OutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			fOut.flush();
			fOut.close();	
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}            	          		
	 }
	
	public void addFile(File file) {
		String filePath = file.getAbsolutePath();	

		// Images are copied into the attachment directory, and other files keep their original
		// path. The listener is called synchronously with a null bitmap before the path is listed.
		if(isImage(file)) {
    		filePath = saveFile(file);
    	} 
    	
    	fireFileLoaded(null, filePath, null);
		addFilePath(filePath);	
		updatePackageAttachments();
	}
	
	private String saveFile(File src) {
		
		String imageFileName = src.getName();
		
		String dirPath = UberService.instance().getAttachDirPath();
		
		File dir = new File(dirPath);
		// mkdir creates only the last directory level. The destination path is returned even if
		// the copy failed.
		dir.mkdir();
		
		File file = new File(dir, imageFileName);   
		
		try {			
			FileUtility.copyFile(src, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		
		return file.getAbsolutePath();
	}
	
	private String saveBitmap(Bitmap screenshot, String imageFileName) {
				
		String dirPath = UberService.instance().getAttachDirPath();
		
		File dir = new File(dirPath);
		dir.mkdir();
		
		File file = new File(dir, imageFileName);   
		
		try {
			OutputStream fOut = new FileOutputStream(file);
			// Screenshots are saved as JPEG at quality 60, smaller than the 80 used by
			// overrideBitmap.
			screenshot.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		
		return file.getAbsolutePath();
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public String addBitmap(Bitmap screenshot, String activityName) {
		// The name is the activity name, an underscore, then date and time as yyyyMMdd_HHmmss,
		// plus ".jpg". The path is returned but not added to the list; the caller adds it.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	String imageFileName = activityName + "_" + timeStamp + ".jpg";	
		    	
    	return saveBitmap(screenshot, imageFileName);
	}
	
	public static void clearPathsOfAttachments() {
		if( sFilePathes != null) {  
			sFilePathes.clear();		
		}
	}
	
	public static void loadPathsFromPackage(ArrayList<String> attachments) {
		// The contents are replaced, not merged. Paths whose files are missing or zero-length are
		// then dropped.
		if( sFilePathes == null) {
			sFilePathes = new ArrayList<String>();
		}		
		
		sFilePathes.clear();
		sFilePathes.addAll(attachments);	
		
		checkEmptyAttachments();
	}
	
	public static void loadPathsOfSavedScreenShots() {		
		String dirPath = UberService.instance().getAttachDirPath();
		
		File dir = new File(dirPath);
		
		if (dir.exists() && dir.isDirectory()) {
			String[] paths = dir.list();
			
			if (paths != null) {	
				// Stale entries are pruned before merging in what is on disk.
				checkEmptyAttachments();
				
				for (int i = 0; i < paths.length; i++) {					
					// The entry name is appended directly to dirPath, so the result matches stored
					// paths only when dirPath ends with a separator.
					String savedPath = dirPath + paths[i];
					// Files already grouped by prepareAttachmentsForDB belong to a saved report
					// and are not listed again.
					if(!savedPath.contains(GROUP_POSTFIX)) {
						if(!sFilePathes.contains(savedPath)) {
							sFilePathes.add(savedPath);
						}						
					}
				}
				
				updatePackageAttachments();
			}
		}		
	}
	
	private static void checkEmptyAttachments() {
		for (int i = 0; i < sFilePathes.size(); i++) {
			if(checkIsEmpty(sFilePathes.get(i))) {
				// Stepping i back re-checks the element that shifted into slot i. Example: for
				// [empty, b], removing at 0 sets i to -1, and the loop then checks b at 0.
				sFilePathes.remove(i);
				i--;
			}
		}
	}

	private static boolean deleteFile(String orig) {		
		boolean result = false;
		
		try {
			File file = new File(orig);
			
			// For a directory only its direct children are deleted before the directory itself.
			// Any exception yields false.
			if(file.isDirectory()) {
				String[] children = file.list();  
	            for (int i = 0; i < children.length; i++)  
	            {
	                new File(file, children[i]).delete();  
	            }  
			}
			
			if(file.exists()) {
				result = file.delete();
			}	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	private static boolean checkIsEmpty(String orig) {		
		// A missing file counts as empty, so it is pruned too. If an exception is thrown, the path
		// is kept.
		boolean result = false;
		
		try {
			File file = new File(orig);
			
			if(file.exists()) {
				if(file.length() == 0) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = true;
			}	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	
	public boolean deleteAttachment(String path) {			
		boolean result = true;		
		
		// Evicting the cached bitmap first frees its memory and stops a stale image being shown
		// for this path.
		if(isImage(path)) {
			BitmapLoader.delete(path);	
		}
		
		String dirPath = UberService.instance().getAttachDirPath();
		
		File dir = new File(dirPath);			
		// Only files inside the attachment directory are deleted from disk. Files outside it are
		// just removed from the list, with result staying true.
		if(path.startsWith(dir.getAbsolutePath())) {
			// A file already gone from disk still leaves the list.
			result = deleteFile(path) || !new File(path).exists();
		}
		
		if(result) {
			deletePath(path);
		}
		
		return result;
	}
	
	public List<AttachmentPair> getAttachmentPairs(List<String> pathes) {
		List<AttachmentPair> attachments = new ArrayList<AttachmentPair>();
		
		// Each path is expected to be a name made by prepareAttachmentsForDB. The part before
		// GROUP_POSTFIX becomes the attachment name, e.g. "shot.jpg_group_123" becomes "shot.jpg".
		for(String path : pathes) {
			final File file = new File(path);
			
			try {
				byte[] bytes = FileUtility.convertFileToBytes(file);
	
				if (bytes != null){
					String content = Base64.encodeToString(bytes, Base64.DEFAULT);
					attachments.add(new AttachmentPair(file.getName().substring(0, file.getName().indexOf(GROUP_POSTFIX)), content));								
	            } 
			} catch (final IOException e) {
				// A file that cannot be read is skipped. An alert naming it is posted to the
				// service handler, one alert for each failing file.
				UberService.instance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						final String message = String.format(UberService.instance().getAndroidService().getString(R.string.access_file_denied), file.getName());
						DialogUtils.showAlertDialog(message, "OK", null);
					}
				});
				
				e.printStackTrace();
			} 			
		}
		
		return attachments;
	}
	
	private void fireFileLoaded(Bitmap bitmap, String path, Handler handler) {
		// With a handler the listener runs later on that handler's thread; without one it runs
		// before this method returns.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fireLoaded(bitmap, path);
				}			
			});
		}
		else {
			fireLoaded(bitmap, path);
		}	
	}
	
	private void fireLoaded(Bitmap bitmap, String path) {
		if(mFileLoadListener != null) {
			mFileLoadListener.onFileLoaded(bitmap, path);
		}
	}

	public void setFileLoadListener(IFileLoadListener listener){
		mFileLoadListener = listener;
	}
	
	public static boolean isImage(File file) {
		return isImage(file.getName());
	}
	
	public static boolean isImage(String file) {
		boolean result = false;
		
		for(String ext: mExtensions) {
    		// Example: "Photo.JPG" matches because the name is lower-cased first.
    		if(file.toLowerCase().endsWith(ext)) {
    			result = true;
    			break;
    		}
    	}
    		
		return result;
	}
	
	public static AttachmentType getAttachmentType(String path) {		
		AttachmentType result = AttachmentType.OTHER;
		
		// The video check comes first, so "ut-video.jpg" is VIDEO, not IMAGE.
		if(path.toLowerCase().contains("ut-video".toLowerCase())) {
			result = AttachmentType.VIDEO;					
		}
		else if(AttachmentHelper.isImage(path)) {
			result = AttachmentType.IMAGE;
		} 
		
		return result;
	}

	private int deletePath(String path) {
		// Returns the removed index, or -1 if the path was not listed. The package info is updated
		// in both cases.
		int indx = sFilePathes.indexOf(path);
		
		if (indx > -1) {			
			sFilePathes.remove(indx);
		}

		updatePackageAttachments();

		return indx;
	}	

	public static void clearAttachments(List<String> pathList) {
		String dirPath = UberService.instance().getAttachDirPath();

		File dir = new File(dirPath);
		dir.mkdir();

		if (dir.exists() && dir.isDirectory()) {
			String[] paths = dir.list();

			if (paths != null) {
				for (String path : paths) {
                    for(String filePath: pathList) {
                        // Matching is by substring, so a list entry "shot" also removes
                        // "shot.jpg_group_123". A file matched by a second pattern has already
                        // been deleted, so that call finds nothing to delete.
                        if (path.contains(filePath)) {
                            deleteFile(dir.getAbsolutePath() + File.separator + path);
                        }
                    }
				}
			}
		}
	}
	
	public static List<String> getVideoSlidePaths(String pathToSlides) {
        List<String> paths = null;
		File dir = new File(pathToSlides);
		String[] files = dir.list();
		
		// Returns null when the directory is missing or empty. It returns an empty list when there
		// are entries but none are images.
		if(files != null && files.length != 0) {
			paths = new ArrayList<String>(files.length);
			String dirPath = dir.getAbsolutePath();
			
			for(String file: files) {
				if(AttachmentHelper.isImage(file)) {
					paths.add(String.format("%s/%s", dirPath, file));
				}
			}
			
			Collections.sort(paths, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {				
					return lhs.compareToIgnoreCase(rhs);
				}
			});
		}
		
		return paths;
	}
	
	public static Comparator<String> getPathComparator() {
		
		return new Comparator<String>() {
			@Override
            public int compare(String valA, String valB) {
				// Paths are compared by the number before the first "_" in the file name. Example:
				// ".../200_b.jpg" sorts before ".../1500_a.jpg", unlike plain text order. If
				// either number cannot be parsed, the pair counts as equal.
				Integer res = 0;
				
				try {
					String[] valAParts = valA.split("/");
					String[] valBParts = valB.split("/");
					if (valAParts != null && valBParts != null && valAParts.length !=0 && valBParts.length !=0 ) {
						String fileNameA = valAParts[valAParts.length - 1];
						String fileNameB = valBParts[valBParts.length - 1];

						// file names start with a unix timestamp followed by "_"
						valAParts = fileNameA.split("_");
						valBParts = fileNameB.split("_");
						if (valAParts != null && valBParts != null && valAParts.length !=0 && valBParts.length !=0 ) {
							Long unixTimeA = Long.parseLong(valAParts[0]);
							Long unixTimeB = Long.parseLong(valBParts[0]);
                            res = unixTimeA.compareTo(unixTimeB);
						}
					}
				} catch(Exception ex) {
				}
				
				return res;
			}		
		};
	}
}
