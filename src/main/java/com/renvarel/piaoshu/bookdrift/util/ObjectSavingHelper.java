/*
 * Reads and writes one object with Java serialization. Both methods catch every exception, print
 * its stack trace and go on, so a failed read shows only as a null return and a failed write not
 * at all.
 */
package com.renvarel.piaoshu.bookdrift.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以Java序列化方式把对象保存到文件，或从文件读回
 */
public class ObjectSavingHelper {

	/**
	 * 读取失败（文件不存在、内容损坏等）时返回null
	 */
	public static Object readObject(File file) {
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			// A stored null also comes back as null, so null cannot tell a failure from a saved
			// null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the ObjectInputStream also closes fileIn; fileIn is closed on its own only
			// when the ObjectInputStream constructor failed, e.g. on a bad stream header.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void writeObject(File file, Object object) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file before the object is written.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the buffered object data to the file.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
