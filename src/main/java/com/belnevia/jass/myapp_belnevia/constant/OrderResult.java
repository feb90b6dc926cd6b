package com.belnevia.jass.myapp_belnevia.constant;

/**
 * 上传服务器的命令号（见DataUtil）
 */
public class OrderResult {
    //1-获取偏移量
    public static final int ORDER_CHECK_FILE_OFFSET = 1;
    //2-准备上传
    public static final int ORDER_PREPARE_UPLOAD_FILE = 2;
    //3-上传数据
    public static final int ORDER_UPLOAD_FILE = 3;
    //4-结束上传数据
    public static final int ORDER_FINISH_UPLOAD_FILE = 4;
}
