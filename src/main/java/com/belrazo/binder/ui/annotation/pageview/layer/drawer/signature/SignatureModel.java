/*
 * Stores a signature's points and stroke style in a binary cache file inside a folder, and keeps a
 * per-user PNG copy of the rendered signature there. The constructor builds both paths and reads
 * the cache at once. savePoints replaces the in-memory list and rewrites the file. The image
 * methods copy files with commons-io and log copy failures instead of throwing, so callers get no
 * error signal.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.util.Log;

import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureBezier.MXSignaturePoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class SignatureModel {
	
	private ArrayList<MXSignaturePoint> points = new ArrayList<SignatureBezier.MXSignaturePoint>();
	
	private int strokeColor = 0;
	private int strokeWidth = 0;
	
	/**
	 * The cache name does not include the user, so every model built on the same folder reads and
	 * writes one shared cache file.
	 */
	private static String cacheFileName = "belrazo_signature.data";
	private String cacheFile = null;
	private String signatureImageFile = null;
	private String folderPath = null;
	
	public SignatureModel(String tempFolderPath, String userId) {
		folderPath = tempFolderPath;
		// Paths are plain string concatenation, so the folder must end with a separator:
		// "/tmp/sig/" gives "/tmp/sig/belrazo_signature.data".
		cacheFile = tempFolderPath + cacheFileName;
		// For example "/tmp/sig/" and user "u1" give "/tmp/sig/_u1_sign.png".
		signatureImageFile = tempFolderPath + "_" + userId + "_sign.png";
		loadCache();
	}
	
	private void loadCache() {
		readCacheFile();
	}
	
	public void clearAllTags() {
		points.clear();
	}
	
	public void savePoints(ArrayList<MXSignaturePoint> points, int strokeColor, int strokeWidth){
		// A null or empty list returns early, so the earlier points, style and cache file stay as
		// they were.
		if(points == null || points.size() == 0) {
			return;
		}
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.points.clear();
		this.points.addAll(points);
		writeCacheFile();
	}
	
	public ArrayList<MXSignaturePoint> getPoints(){
		// Returns the live list, not a copy; SignatureView iterates it directly in init.
		return points;
	}
	
	public int getStrokeColor(){
		return strokeColor;
	}
	
	public int getStrokeWidth(){
		return strokeWidth;
	}
	
	public boolean isSignatureImageExist() {
		File file = new File(signatureImageFile);
		return file.exists();
	}
	
	public String getSignatureImageFile() {
		return signatureImageFile;
	}
	
	public String getCloneSignatureFile() {
		// A random UUID name makes each clone a distinct file; if the copy fails it is only
		// logged, and the returned path may not exist.
		String tempFile = folderPath + UUID.randomUUID() + ".png";
		copyFile(signatureImageFile, tempFile);
		return tempFile;
	}
	
	public void saveSignatureImage(String newFile) {
		copyFile(newFile, signatureImageFile);
	}
	
	private void copyFile(String from, String dest) {
		try{
			FileUtils.copyFile(new File(from), new File(dest));
		}catch(IOException e){
			Log.e("SignatureModel", "Error when copy file.", e);
		}
	}
	
	/**
	 * Layout: int color, int width, int count, then for each point float x, float y, long time,
	 * boolean begin, boolean end, big-endian. That is 12 header bytes plus 18 per point, so two
	 * points take 48 bytes. readCacheFile must match it field for field.
	 */
	private void writeCacheFile() {
		try {
			File fCache = new File(cacheFile);
			if (fCache.exists()) {
				fCache.delete();
			}
			fCache.createNewFile();

			FileOutputStream fos = new FileOutputStream(fCache);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeInt(strokeColor);
			dos.writeInt(strokeWidth);
			
			Integer tagsCnt = this.points.size();
			dos.writeInt(tagsCnt);
			for (MXSignaturePoint p : this.points) {
				dos.writeFloat(p.x);
				dos.writeFloat(p.y);
				dos.writeLong(p.time);
				dos.writeBoolean(p.isBeginPoint());
				dos.writeBoolean(p.isEndPoint());
			}
			
			dos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readCacheFile() {
		try {
			File fCache = new File(cacheFile);
			if (fCache.exists()) {
				FileInputStream fis = new FileInputStream(fCache);
				DataInputStream dos = new DataInputStream(fis);
				strokeColor = dos.readInt();
				strokeWidth = dos.readInt();
				
				Integer tagsCnt = dos.readInt();
				// clear all tags
				points.clear();
				// A truncated file ends this loop with an EOFException, which is caught silently;
				// the header values and the points read so far are kept.
				for (int i = 0; i < tagsCnt; i++) {
					float x = dos.readFloat();
					float y = dos.readFloat();
					long time = dos.readLong();
					boolean isBegin = dos.readBoolean();
					boolean isEnd = dos.readBoolean();
					MXSignaturePoint p = new MXSignaturePoint(x,y,time, isBegin, isEnd);
					this.points.add(p);
				}
				
				dos.close();
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (EOFException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
