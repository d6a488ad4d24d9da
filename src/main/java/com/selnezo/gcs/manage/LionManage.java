/*
 * Holds app-wide paths: a "lion" folder on external storage, which init creates if it is absent,
 * and web page addresses built by appending file names to HttpTool.HTTPURL.
 */
package com.selnezo.gcs.manage;

import android.os.Environment;

import com.selnezo.gcs.http.HttpTool;

import java.io.File;

/**
 * 项目管理类
 */
public class LionManage {

	public static String ImagePath = Environment.getExternalStorageDirectory() + "/lion";

	public static String LawStatementHtmlPath = HttpTool.HTTPURL + "flsm.html";
	public static String OfficialWebsiteHtmlPath = HttpTool.HTTPURL;
	public static String ServiceTermsHtmlPath = HttpTool.HTTPURL + "fwtk.html";
	public static String LawTermsHtmlPath = HttpTool.HTTPURL + "fltk.html";
	public static String shareHtmlPath = HttpTool.HTTPURL +"fx.html";
	public static String sharetext = "";

	public static void init() {
		fileInit();
	}

	/**
	 * 初始化包文件夹
	 */
	public static void fileInit() {
		File f = new File(ImagePath);
		if (!f.exists()) {
			// mkdir creates only the last path level, so the external storage root must already
			// exist.
			f.mkdir();
		}
	}

}
