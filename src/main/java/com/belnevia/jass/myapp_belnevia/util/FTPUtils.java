/*
 * Uploads the data files named by FileUtil.getFileList() from the BLE1 folder on external storage
 * to an FTP server, and reports progress with local broadcasts. uploadAll splits the names into
 * "brain" files and all others, and sorts each group by a number taken from the name. It then
 * opens one connection, keeps it in the ftpClient field, and uploads the two groups in alternating
 * order. upload reads from the path field and writes through ftpClient, so it works only after
 * uploadAll has set both. getFtpClient is a separate static helper that builds its own client.
 */
package com.belnevia.jass.myapp_belnevia.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belnevia.jass.myapp_belnevia.application.SleepApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.Util;

public class FTPUtils {

    private FTPClient ftpClient ;
	 private String path="";
	 private Context context;


    /**
     * Returns the client in every case: after a non-positive reply it has been disconnected, and
     * after an exception it is returned as is with the error only printed. Callers should check
     * isConnected before they use it.
     */
    public static FTPClient getFtpClient(String ftpHost, int port , String name, String password) {

        FTPClient ftpClient = new FTPClient();
        try {
            //连接FTP服务器协议端口Ftp
            ftpClient.connect(ftpHost, port);
            //登录
            ftpClient.login(name, password);
            //响应后为true
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                Log.e("FTP()", "can't connect tp FTP");
                ftpClient.disconnect();
            }else {
                Log.e("FTP()", "connect success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ftpClient;

    }

    public void uploadAll(Context ctx){

		context = ctx;

		List<String> list = FileUtil.getFileList();


		// If storage is not mounted, path keeps its old value (empty on a new instance), and
		// upload then opens separator plus the bare file name.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			path = Environment.getExternalStorageDirectory().toString() + File.separator + "BLE1";
		}

		List<String> sleeplist= new ArrayList<>();
		List<String> heartlist = new ArrayList<>();

		if(list.size()!=0){

			for (String file : list) {

				// Names starting with "brain" go to sleeplist, and every other name goes to
				// heartlist, so one name never lands in both.
				if(file.startsWith("brain")){
					sleeplist.add(file);
				}else{
					heartlist.add(file);
				}

			}
			// 按文件名中的时间部分排序
			if (heartlist.size()!=0) {
				Collections.sort(heartlist, new Comparator<String>() {
					public int compare(String arg0, String arg1) {

						// Dots are turned into underscores so the extension becomes its own field.
						// Fields 2 and 3 are joined as text and parsed. Example: "a_b_123_456.dat"
						// gives fields a, b, 123, 456, dat, and the key is 123456. A name with
						// fewer than four fields, or with non-numeric fields, throws here. The
						// sort runs outside the try below.
						double a = Double.parseDouble((arg0.replace(".", "_").split("_")[2]) + (arg0.replace(".", "_").split("_")[3]));
						double b = Double.parseDouble((arg1.replace(".", "_").split("_")[2]) + (arg1.replace(".", "_").split("_")[3]));

						return a > b ? 1 : (a == b ? 0 : -1);
					}

				});
			}
			if(sleeplist.size()!=0){
				// Same key as the heart comparator, so both lists are ordered oldest first when
				// the fields hold time digits.
				Collections.sort(sleeplist, new Comparator<String>() {
					public int compare(String arg0, String arg1) {

						double a = Double.parseDouble((arg0.replace(".", "_").split("_")[2]) + (arg0.replace(".", "_").split("_")[3]));
						double b = Double.parseDouble((arg1.replace(".", "_").split("_")[2]) + (arg1.replace(".", "_").split("_")[3]));

						return a > b ? 1 : (a == b ? 0 : -1);
					}

				});
			}else{
				Log.e("FTP()", "brainList=0" );
			}

				// Both success and any IOException from connect, login or setup end with one
				// "upload_over" broadcast.
				try {
					// 连接（连接服务器失败抛出异常）
					ftpClient = new FTPClient();
					ftpClient.connect(SleepApplication.server("203.0.113.10"), 21);

					// The reply code is checked right after connect. On failure the client
					// disconnects and throws, so the catch still sends "upload_over".
					if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) { // 测试服务器是否响应
						Log.e("FTP()", "didn't connect tp FTP");
						ftpClient.disconnect();
						throw new IOException("didn't connect tp FTP");
					}

					Log.d("FTP()","connect FTP success");

					if (!ftpClient.login("FTP_USER","FTP_PASSWORD")) throw new IOException("FTP login failed");
					// In passive mode the client opens the data connections. Binary type stops the
					// server from changing line endings, which would alter the file bytes.
					ftpClient.enterLocalPassiveMode();//设置被动模式
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);//设置以二进制方式传输数据，文件有很多种格式，使用这种方法可以保证文件不会因为被修改而不能被使用
					ftpClient.changeWorkingDirectory("/");//改变上传目录

					ftpClient.setBufferSize(100000);
					ftpClient.setControlEncoding("UTF-8");//上传文件名编码格式

					// 成对上传心率文件和睡眠文件
					for(int i=0;i<Math.max(heartlist.size(),sleeplist.size());i=i+1){
						if(i<heartlist.size()) upload(ctx,heartlist.get(i));
						if(i<sleeplist.size()) upload(ctx,sleeplist.get(i));
					}

					LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("upload_over"));

				} catch (IOException e) {
					e.printStackTrace();
					LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("upload_over"));
				}
				finally {

					// Runs on every exit from the try. An IOException from logout or disconnect is
					// only printed.
					try {
						if (ftpClient != null) {
							ftpClient.logout();
							ftpClient.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

		}else {
			Log.e("FTP()", "List=0" );
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("upload_over"));
		}
    }

	/**
	 * Stores one local file in the server's current directory under a changed name. On success it
	 * broadcasts "upload_data" with the local name in the "name" extra. A failure is only logged.
	 */
	private void upload(Context ctx,String s){

		context = ctx;
		BufferedInputStream buffStream = null;

		try
		{
			String temp = path + File.separator + s;

			// 创建文件输入流
			FileInputStream in = new FileInputStream(temp);

			// 该类实现了缓冲输入流，它可以读取文件类型的数据到缓冲区的字节输入流
			buffStream = new BufferedInputStream(in);

			// Removes the first six characters, then swaps the character at index 26 of the rest
			// for "-". Example: a 6-char prefix, then 26 chars, "_", and "x.txt" becomes the 26
			// chars plus "-x.txt". Names shorter than 33 characters throw, and the catch below
			// handles it.
			String newfileName =  s.substring(6,s.length());

			newfileName = newfileName.substring(0,26)+"-"+newfileName.substring(27,newfileName.length());

			boolean result = ftpClient.storeFile(newfileName, buffStream);

			// Closes the stream on the normal path, while the catch closes it on the error path.
			// Closing the buffered stream also closes the FileInputStream inside it.
			buffStream.close();

			if (result) {
				Log.d("FTP()", "result = true");
				Intent i = new Intent("upload_data").putExtra("name", s);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
			}
			else {
				Log.d("FTP()", "result = false");
			}

		} catch (Exception e)
		{
			Log.i("FTP()","错误");
			e.printStackTrace();
			Util.closeQuietly(buffStream);
		}

	}

}
