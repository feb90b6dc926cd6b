/*
 * Lists the names in the BLE1 and BLE2 folders under the external storage root through one shared
 * helper, and reads a whole file from BLE1.
 */
package com.belnevia.jass.myapp_belnevia.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部存储中的记录文件：BLE1 用于上传，BLE2 用于波形回放
 */
public class FileUtil {

    //BLE1中的文件名
    public static List<String> getFileList() {
        return list("BLE1");
    }

    //BLE2中的文件名
    public static List<String> getBLE2FileList() {
        return list("BLE2");
    }

    private static List<String> list(String dir) {
        List<String> names = new ArrayList<>();
        // File.list gives null when the folder is missing or not a readable directory, so callers
        // then get an empty list rather than null.
        String[] files = new File(Environment.getExternalStorageDirectory(), dir).list();
        if (files != null) {
            for (String name : files) {
                names.add(name);
            }
        }
        return names;
    }

    //读取BLE1中一个文件的全部字节，失败时返回null
    public static byte[] readExternalStorage(String fileName) {
        try {
            // Loads the whole file into memory at once. An IOException, such as for a missing
            // file, is printed and turned into null, so callers must check for null.
            return Files.readAllBytes(new File(new File(Environment.getExternalStorageDirectory(), "BLE1"), fileName).toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
