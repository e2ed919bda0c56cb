/*
 * Holds an app update's version code, version name, new-feature text and file name as plain bean
 * properties; the setters store values as given with no checks, and nothing else reads or combines
 * them here.
 */
package com.solvefen;

public class UpdateInfo {

	/***
	 * 版本号
	 */
	private int verCode;
	/***
	 * 版本名称
	 */
	private String verName;
	/***
	 * 新功能说明
	 */
	private String newFeatures;
	/***
	 * 文件名称
	 */
	private String apkName;
	
	
	public int getVerCode() {
		return verCode;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	public String getNewFeatures() {
		return newFeatures;
	}
	public void setNewFeatures(String newFeatures) {
		this.newFeatures = newFeatures;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	
}
