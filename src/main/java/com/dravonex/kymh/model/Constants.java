/*
 * String constants: the store name KYMH plus the key names under which launch, version and update
 * results are kept.
 */
package com.dravonex.kymh.model;

public class Constants {
    public final static String KEY_SP_DB_NAME = "KYMH";
    public static final String KEY_SP_FIRST_LAUNCH_APP = "keyFirstLaunchApp";
    public final static String KEY_SP_JS_VERSION = "keyJSVersion";
    public final static String KEY_SP_SHELL_VERSION = "keyShellVersion";
    /**
     * The key text here is keyJSUpdateState, so data saved with this constant is found under that
     * string.
     */
    public final static String KEY_SP_JS_UNZIP_RESULT = "keyJSUpdateState";
    public final static String KEY_SP_WWW_FOLDER_UPDATE_RESULT = "keyWwwFolderUpdateResult";
}
