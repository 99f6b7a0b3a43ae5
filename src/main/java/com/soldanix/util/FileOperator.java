/*
 * Builds paths under the external storage root, creates directories and files there, writes
 * strings and bitmaps to disk and derives file names. The root is read once in the constructor and
 * kept in SDPATH; getAPPDIR and getCameraPath append a subdirectory and create it before returning
 * it. saveBitmap creates the directory and the file first, while saveFile creates only the file,
 * so its directory must already exist. Failures are printed and swallowed instead of thrown.
 */
package com.soldanix.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FileOperator {
	private String APPDIR = "yichong/";
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	public FileOperator() {
		// The trailing slash lets every path here be built by plain concatenation.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	// 返回应用数据的存储路径
	public String getAPPDIR() {
		createDir(SDPATH + APPDIR);
		return SDPATH + this.APPDIR;
	}

	// 返回 摄相头的存储路径
	public String getCameraPath() {
		String path = SDPATH + "DCIM/Camera/";
		createDir(path);
		return path;
	}

	// 创建目录
	public void createDir(String dir) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// mkdirs also creates any missing parent directories; its boolean result is not
			// checked.
			dirFile.mkdirs();
		}
	}

	public File createFile(String fileName) {
		File file = new File(fileName);
		try {
			// If the file already exists, createNewFile leaves it as it is; an IOException is
			// printed and the same File object is still returned.
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return file;
	}

	// 删除文件
	public void deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public void saveFile(String str, String fileName) {
		FileOutputStream fos = null;
		try {
			File file = createFile(fileName);
			// Opening the stream truncates any existing contents, so the file ends up holding only
			// str, encoded with the platform default charset.
			fos = new FileOutputStream(file);
			fos.write(str.getBytes());
			fos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 保存图片
	public void saveBitmap(String path, String fileName, Bitmap bitmap) {
		// path must end with a separator, because the file name is appended to it directly.
		createDir(path);
		File f = new File(path + fileName);
		if (!f.exists()) {
			f = createFile(path + fileName);
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			// If the stream cannot be opened, the bitmap is not written and the caller gets no
			// signal.
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param fname
	 *            is the original file name.
	 * @return the dated file name e.g. from "test.jpg" returns
	 *         "test20070509165527.jpg"
	 */
	public String getDatedFName(String fname) {
		StringBuffer result = new StringBuffer();
		String dateSfx = df.format(new Date());
		// The last dot marks the extension, so "a.b.jpg" becomes "a.b" + stamp + ".jpg"; with no
		// dot, as in "readme", the 14-digit stamp is appended at the end.
		int idx = fname.lastIndexOf('.');
		if (idx != -1) {
			result.append(fname.substring(0, idx));
			result.append(dateSfx);
			result.append(fname.substring(idx));
		} else {
			result.append(fname);
			result.append(dateSfx);
		}
		return result.toString();
	}

	/**
	 * @param fname
	 *            is the file name (e.g. "test.jpg")
	 * @return the file name without its extension. e.g. "test"
	 */
	public String getFileName(String fname) {
		StringBuffer result = new StringBuffer();
		// Only the text from the last dot on is dropped: "a.b.c" gives "a.b".
		int idx = fname.lastIndexOf('.');
		if (idx != -1) {
			result.append(fname.substring(0, idx));
		} else {
			result.append(fname);
		}
		return result.toString();
	}

	// 获取文件夹下的文件列表
	public File[] getDirectory(String dirPath) {
		File[] files = null;
		try {
			File f = new File(dirPath);
			// listFiles gives null when the path is not a directory or cannot be read, so callers
			// must check for null.
			files = f.listFiles();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return files;
	}

}
