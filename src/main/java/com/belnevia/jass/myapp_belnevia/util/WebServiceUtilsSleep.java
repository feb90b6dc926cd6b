/*
 * Does the same SOAP request flow as WebServiceUtils, aimed at the sleep data endpoint, with extra
 * logging of each parameter and of the result. callWebService fills a SOAP 1.1 envelope from the
 * map and runs the HTTP call on this class's own pool of three threads. A main-looper Handler then
 * passes the reply body, or null, to WebServiceCallBack. parseSoapObject pulls "<method>Result"
 * out of that body.
 */
package com.belnevia.jass.myapp_belnevia.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnevia.jass.myapp_belnevia.application.SleepApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtilsSleep {


        //WebService地址
        public static final String WEB_SERVICE_URL = "http://203.0.113.10:180/SleepDataMgr.asmx";

        //namespace
        private static final String NAMESPACE = "http://service.example/";
        private static final String TAG = WebServiceUtilsSleep.class.getSimpleName();

        /**
         * This pool is separate from the one in WebServiceUtils, so up to three sleep requests run
         * at the same time as three customer requests.
         */
        private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    //想服务器发起请求
    public static void callWebService(String WEB_SERVICE_URL, final String methodName, HashMap<String, String> properties, final WebServiceCallBack webServiceCallBack) {

        Log.i(TAG, " callWebService()");

        //实例化HttpTransportSE对象
        final HttpTransportSE httpTransportSE = new HttpTransportSE(SleepApplication.server(WEB_SERVICE_URL));
        //实例化SoapObject对象
        //参数1：命名空间
        //参数2：请求的方法名
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

        //设置请求参数
        if (properties != null) {
            // Each entry becomes a request parameter and is logged with its key and value. A null
            // map sends none.
            Iterator iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> e = (Map.Entry<String, String>) iterator.next();
                soapObject.addProperty(e.getKey(), e.getValue());
                Log.i(TAG, "key:" + e.getKey().toString() + "---value:" + e.getValue());
            }
        } else {
            Log.i(TAG, "properties is null");
        }
        //第二步需创建SoapSerializationEnvelope对象，该对象一个很重要的方法就是创建SOAP请求的数据格式
        //版本为SoapEnvelope.VER11
        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.bodyOut = soapObject;
        soapEnvelope.setOutputSoapObject(soapObject);
        // dotNet set to true lets the request match what an ASP.NET ASMX endpoint expects.
        soapEnvelope.dotNet = true;
        httpTransportSE.debug = true;
        // Built on the application's main looper, so the callback is always delivered on the UI
        // thread after the background call ends.
        Handler mHandler = new Handler(SleepApplication.getinstence().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                webServiceCallBack.callBack((SoapObject) msg.obj);
            }
        };
        // The network call runs on a pool thread, and only the Handler message returns to the main
        // thread.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                SoapObject result = null;
                try {
                    // 调用webService，参数为SOAP_ACTION
                    httpTransportSE.call(NAMESPACE + methodName, soapEnvelope);
                    Log.i(TAG,"run the S5");
                    // The body is cast and kept only when getResponse is non-null. Otherwise the
                    // callback receives null.
                    if (soapEnvelope.getResponse() != null) {
                        //解析返回的xml文件
                        result = (SoapObject) soapEnvelope.bodyIn;
                        Log.i(TAG,"run the S6");
                        Log.i(TAG,"result="+result);

                    } else {
                        Log.i(TAG, "the getResponse is null");
                    }
                } catch (HttpResponseException e) {
                    Log.i(TAG, "HttpResponseException");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i(TAG, "IOException");
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    Log.i(TAG, "XmlPullParserException");
                    e.printStackTrace();
                } finally {
                    // Posted in finally, so the callback fires once per request, with null after a
                    // caught HttpResponseException, IOException or XmlPullParserException.
                    mHandler.sendMessage(mHandler.obtainMessage(0, result));
                }
            }
        });
    }

    //解析服务器返回的数据
        public static String parseSoapObject(SoapObject result, String cs) {
            // Example: cs "Upload" looks for "UploadResult". If the property is missing or result
            // is null, it returns null rather than throwing.
            String s = null;
            if (result != null) {
                Object resultObject = result.hasProperty(cs + "Result") ? result.getProperty(cs + "Result") : null;
                if (resultObject != null) {
                    s = resultObject.toString();
                }
            }
            return s;
        }

        //定义WebService请求回调接口
        public interface WebServiceCallBack {
            /**
             * Receives the parsed response body, or null when the request failed or returned
             * nothing.
             */
            void  callBack(SoapObject result);
        }
    }
