/*
 * Static file helpers: one copies a bundled asset to a path on disk, replacing any existing file,
 * and one appends a line of UTF-8 text to a file. Both create missing parent directories and
 * report success as a boolean.
 */
package com.baidu.speech.spil.sdk.tts.utility;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class FileUtil {
	public static boolean copyResourceFromAssets(Context context, String fileName, String desFilePath) {
		if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(desFilePath)) {
			return false;
		}
		if (new File(desFilePath).exists()) {
			new File(desFilePath).delete();
		}
		if (!new File(desFilePath).getParentFile().exists()) {
			new File(desFilePath).getParentFile().mkdirs();
		}
		try (InputStream is = context.getResources().getAssets().open(fileName);
			FileOutputStream fos = new FileOutputStream(desFilePath)) {
			byte[] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
			// bytes is written as it is read.
			while ((count = is.read(buffer, 0, 1024)) >= 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean saveResult2Sdcard(String result, String path) {
		if (TextUtils.isEmpty(result) || TextUtils.isEmpty(path)) {
			return false;
		}
		if (!new File(path).getParentFile().exists()) {
			new File(path).getParentFile().mkdirs();
		}
		// The stream opens in append mode, so each call adds result plus a newline after the
		// existing content.
		try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8")) {
			BufferedWriter buf = new BufferedWriter(writer);
			buf.append(result + "\n");
			buf.flush();
			writer.close();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
