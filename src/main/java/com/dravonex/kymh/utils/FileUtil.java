/*
 * Reads, writes and deletes text files in three places: under the external storage root, in the
 * app's private storage through a Context, and at a path the caller gives. The storage-root
 * methods fall back to a fixed sdcard prefix when external storage is not mounted. The path-based
 * and storage-root writers print the string plus a line separator, while the private-storage
 * writers write raw bytes with none. The only shared state is the constants.
 */
package com.dravonex.kymh.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SdCardPath")
public class FileUtil {
	public static final String ENCODING = "UTF-8";

	/**
	 * apk下载保存的目录
	 */
	public static final String DOWN_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/kymh/";

	/**
	 * 删除文件或目录（包括目录下的所有文件）
	 */
	public static void removeFile(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children go first
		// because a directory must be empty before delete can remove it.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				removeFile(child);
			}
		}
		// The boolean result is ignored, so a failed delete is silent.
		file.delete();
	}
	
	public static void writeStrToFile(String strContext, String fileName) throws IOException {
		File file ;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
		    File sdcard = Environment.getExternalStorageDirectory();
		    // fileName is appended with no separator, e.g. root "/storage/emulated/0" plus
		    // "/log.txt" gives "/storage/emulated/0/log.txt", so callers pass a leading slash.
		    file = new File(sdcard.getCanonicalPath() + fileName);
		} else {
			String innerSDCard = "/sdcard/";
			file = new File(innerSDCard + fileName);
		}
				
		String errorLogString="";
		errorLogString += strContext;
		// Passing false truncates any existing content before the single println.
		FileOutputStream fileOutputStream=new FileOutputStream(file,false);
		PrintStream printStream=new PrintStream(fileOutputStream);
		printStream.println(errorLogString);
		fileOutputStream.close();
		printStream.close();
	}
	
	public static void writeStrAppendToFile(String strContext, String fileName,Boolean isAppend) throws IOException {
		File file ;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
		    File sdcard = Environment.getExternalStorageDirectory();
		    file = new File(sdcard.getCanonicalPath() + fileName);
		} else {
			String innerSDCard = "/sdcard/";
			file = new File(innerSDCard + fileName);
		}
		
		
		// A failed create is only logged; opening the stream below then throws IOException if the
		// file still cannot be opened.
		if( !file.exists() ){
			try {
				file.createNewFile();
			}catch(Exception e) {
				Log.e("READ_SDCARD", e.getMessage());
			}
		}
		
		String errorLogString="";
		errorLogString += strContext;
		// isAppend is unboxed here, so a null argument throws NullPointerException.
		FileOutputStream fileOutputStream=new FileOutputStream(file,isAppend);
		PrintStream printStream=new PrintStream(fileOutputStream);
		printStream.println(errorLogString);
		fileOutputStream.close();
		printStream.close();
	}
	
	public static String readStrFromFile(String fileName) throws IOException {
		StringBuffer sb = new StringBuffer();  
		File file ;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
		    File sdcard = Environment.getExternalStorageDirectory();
		    file = new File(sdcard.getCanonicalPath() + fileName);
		} else {
			String innerSDCard = "/sdcard/";
			file = new File(innerSDCard + fileName);
		}
		
				
        // A missing file or read error is logged and whatever was read so far is returned,
        // possibly an empty string, instead of throwing.
        try 
        { 
           InputStreamReader reader = new InputStreamReader(new FileInputStream(file), ENCODING);
   
           int c; 
           // Decodes UTF-8 one character at a time until read returns -1 at end of stream.
           while( (c = reader.read()) != -1)
           { 
              sb.append((char)c); 
           } 
   
           reader.close(); 
        } catch(IOException e) { 
        	Log.e("READ_SDCARD", e.getMessage());
        } 
   
        return sb.toString();
	}
	
	public static void appendFileData(String filename, String content, Context context){
		try{
			// MODE_APPEND adds to the end of the private file and creates it if absent; errors are
			// printed, not thrown.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_APPEND);
			fos.write(content.getBytes());
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void writeFileData(String filename, String message, Context context){
		try{
			
			// MODE_PRIVATE replaces any earlier content of the app-private file.
			FileOutputStream fout =  context.openFileOutput(filename, Context.MODE_PRIVATE);
			byte [] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String readFileData(String fileName, Context context){
		String result = "";
		try{
			FileInputStream fin = context.openFileInput(fileName);
			// The buffer is sized from available() and filled by a single read before UTF-8
			// decoding; result stays empty if anything throws.
			int lenght = fin.available();
			byte [] buffer = new byte[lenght];
			fin.read(buffer);
			fin.close();
			result = EncodingUtils.getString(buffer, ENCODING);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
	/**
	 * The path is used exactly as given, with no storage-state check or prefix.
	 */
	public static void writeStrToFilePath(String strContext, String filePath) throws IOException {
			File file = new File(filePath);		
			String errorLogString="";
			errorLogString += strContext;
			FileOutputStream fileOutputStream=new FileOutputStream(file,false);
			PrintStream printStream=new PrintStream(fileOutputStream);
			printStream.println(errorLogString);
			fileOutputStream.close();
			printStream.close();

	}
	
	public static void writeStrAppendToFilePath(String strContext, String filePath,Boolean isAppend) throws IOException {
		File file = new File(filePath);
		// Unlike the storage-root variant, a failed create here is not even logged.
		if( !file.exists() ){
			try {
				file.createNewFile();
			}catch(Exception e) {
			}
		}
		
		String errorLogString="";
		errorLogString += strContext;
		FileOutputStream fileOutputStream=new FileOutputStream(file,isAppend);
		PrintStream printStream=new PrintStream(fileOutputStream);
		printStream.println(errorLogString);
		fileOutputStream.close();
		printStream.close();
	}

	public static String readStrFromFilePath(String filePath) throws IOException {
		StringBuffer sb = new StringBuffer();  
		File file  = new File(filePath);
        try  { 
           InputStreamReader reader = new InputStreamReader(new FileInputStream(file), ENCODING);
   
           int c; 
           while( (c = reader.read()) != -1) { 
              sb.append((char)c); 
           } 
   
           reader.close(); 
        } catch(IOException e) { 
        	throw e;
        } 
   
        return sb.toString();
	}
	
	
	
}
