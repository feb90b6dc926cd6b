/*
 * Keeps one shared TCP connection for the app. setup asks the default AsyncServer to connect, and
 * the connect callback later stores the first open socket in a static field. It also hooks close
 * and end callbacks that clear UploadDataPresenter.isUploading. send and setDataCallback act only
 * while that socket is open; otherwise they clear the same flag and call setup, so the bytes or
 * callback passed in are dropped and the caller must retry once connected. isDisconnected lets
 * callers check the state without going through the instance.
 */
package com.belnevia.jass.myapp_belnevia.socket;

import android.util.Log;

import com.belnevia.jass.myapp_belnevia.application.SleepApplication;
import com.belnevia.jass.myapp_belnevia.function.UploadDataPresenter;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;

public class SocketClient {
    /**
     * Created eagerly; the socket field is static too, so every caller shares one connection.
     */
    static private SocketClient mClient = new SocketClient();
    static private AsyncSocket mSocket;
    private String host = "203.0.113.10";
    private int port = 8888;

    static public SocketClient getInstance(){
        return mClient;
    }

    private SocketClient() {
    }

    public void setup() {
        Log.e("SocketClient()","setup");
        // Returns at once and the outcome arrives later in handleConnectCompleted, so several
        // quick calls can each open a socket before any is stored.
        AsyncServer.getDefault().connectSocket(new InetSocketAddress(SleepApplication.server(host), port), new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, final AsyncSocket socket) {
                handleConnectCompleted(ex, socket);
            }
        });
    }

    private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
        if (ex != null) {
                Log.e("SocketClient()","socket出错了"+ex.toString());
        } else {
            Log.e("SocketClient()","连接成功");
        if (mSocket != null && mSocket.isOpen()) { // 已有连接时关闭多余的新连接
            socket.close();
            return;
        }
        // Only this stored socket is used by send, setDataCallback and isDisconnected.
        mSocket = socket;
        mSocket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                // Clears the upload flag on any close, with or without an error, so a broken
                // upload can be started again.
                UploadDataPresenter.isUploading = false;
                if (ex == null) {
                    System.out.println("[Client] Successfully setClosedCallback()");
                    Log.e("SocketClient()","断开服务器连接");
                }
            }
        });
        mSocket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                // The end callback resets the same flag, so either way of losing the peer leaves
                // isUploading false.
                UploadDataPresenter.isUploading = false;
                if (ex == null) {
                    Log.e("SocketClient()","关闭回调");
                }

            }
        });
    }

    }
    public void send(byte[] bytes, CompletedCallback callback) {
        if (mSocket != null && mSocket.isOpen())
        {
                // Writes the whole array asynchronously and reports completion or failure through
                // callback.
                Util.writeAll(mSocket, bytes ,callback );
                Log.e("SocketClient()","send1");
        }
        else{
            Log.e("SocketClient()","socket断开了");
            UploadDataPresenter.isUploading = false;
            // Reconnection is asynchronous and nothing is queued, so these bytes are not sent
            // later.
            setup();
        }
    }

    public void setDataCallback(DataCallback callback){
        Log.i("setDataCallback","run 1");
        if (mSocket != null && mSocket.isOpen()) {
            Log.e("SocketClient()", "setDataCallback()");
            // Replaces any earlier data callback, so server replies reach only the latest one set.
            mSocket.setDataCallback(callback);
        }else{
            Log.e("SocketClient()", "socket断开了");
            UploadDataPresenter.isUploading = false;
            setup();
        }
    }

    public void disconnect()
    {
        mSocket.close();
    }

    // 未连接或连接已断开时返回 true
    static public boolean isDisconnected(){
        // Static so callers can test the shared socket; true before the first connect as well as
        // after a close.
        return mSocket == null || !mSocket.isOpen();
    }

}
