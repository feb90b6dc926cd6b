package com.belnevia.jass.myapp_belnevia.function;

/**
 * 数据上传状态
 */
public class UploadDataPresenter {
    //是否正在上传
    public static volatile boolean isUploading = false;
}
