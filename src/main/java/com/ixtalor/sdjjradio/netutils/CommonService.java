/*
 * Sends form-encoded POST requests to one fixed endpoint and turns the XML reply into a
 * ResultSetsUtils. sendPost calls sendPostMessage, which adds the shared client fields to the
 * caller's map, writes the body and reads the reply through ByteToString. sendPost then parses
 * that text with a SAX reader whose HandXml handler fills the result. Any exception inside
 * sendPostMessage ends as an empty string, which sendPost maps to FAILURE.
 */
package com.ixtalor.sdjjradio.netutils;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CommonService<T> implements IBaseService<T> {
    private static String TAG = CommonService.class.getSimpleName();
    private static URL URL;

    static {
        try {
            URL = new URL("http://mbp.radio.example/ajax/MbpRequest.do");
        } catch (MalformedURLException e) {
            PrintLog.printError(TAG, "地址错误：" + URL + "," + e.getMessage());
        }
    }

    /**
     * Adds fields to the caller's own map, overwriting any values already under these keys.
     * customerId defaults to "-1" and is replaced only when a customer object with a non-null id
     * exists; virtualId is added only when it is non-empty.
     */
    private void addExtensionInfo(Map<String, Object> param) {
        param.put("os_type", "Android");
        param.put("version", "android-v2.3");
        param.put("terminal", "1");
        param.put("product", "4");
        param.put("customerId", "-1");

        if (!ApplicationHelper.getApplicationHelper().getVirtualID().equals("")) {
            param.put("virtualId", ApplicationHelper.getApplicationHelper().getVirtualID());
        }
        if (ApplicationHelper.getApplicationHelper().getCustomer() != null) {
            if (ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID() != null) {
                param.put("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
            }
        }
    }

    /**
     * @param nodeXmlStrings 所要读取的Element节点的数组
     * @return 封装了此实体类具体数据的ResultSetsUtils对象
     * @throws SocketTimeoutException 当请求IO操作超过时抛出此异常，让用户提示网络异常
     * @throws Exception              当请求数据时发生其他异常时候抛出此异常，给用户提示服务器繁忙
     */
    @Override
    public ResultSetsUtils<T> sendPost(Map<String, Object> param, Class<T> cls, String[] nodeXmlStrings) throws SocketTimeoutException, Exception {
        ResultSetsUtils<T> resultSetsUtils;
        String xml = sendPostMessage(param);
        // sendPostMessage returns an empty string after a failed send, a non-200 status or a read
        // error, so those cases become FAILURE without parsing.
        if (xml.length() > 0) {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // 不解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // nodeXmlStrings names the elements HandXml reads and cls the type it fills; its
            // result is read only after parse has returned.
            HandXml<T> handXml = new HandXml<T>(nodeXmlStrings, cls);
            reader.setContentHandler(handXml);
            InputSource inputSource = new InputSource(new StringReader(xml));
            reader.parse(inputSource);
            resultSetsUtils = handXml.getResultSetsUtils();
        } else {
            PrintLog.printError(TAG, "xml.length(): = 0");
            resultSetsUtils = new ResultSetsUtils<T>(ResultSetsUtils.FAILURE);
        }
        return resultSetsUtils;
    }

    /**
     * 以POST方式发送请求参数，返回服务器的XML结果，失败时返回空字符串
     *
     * @param param 请求参数
     * @return 服务器返回的XML
     */
    private String sendPostMessage(Map<String, Object> param) {
        String result = "";
        addExtensionInfo(param);
        HttpURLConnection conn = null;
        try {
            StringBuffer postMessage = new StringBuffer();
            // Only values are URL-encoded as UTF-8, while keys go in as given and in the map's
            // iteration order. For example {cls=A, os_type=Android} gives "cls=A&os_type=Android&"
            // before the trim.
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                postMessage.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "utf-8")).append("&");
            }
            // Drops the trailing '&'; the map is never empty here because addExtensionInfo has
            // already added its fields.
            postMessage.deleteCharAt(postMessage.length() - 1);

            PrintLog.printError(TAG, "http://mbp.radio.example/ajax/MbpRequest.do?"+postMessage.toString());

            // 建立连接
            conn = (HttpURLConnection) URL.openConnection(); // 连接网络
            // A connect wait over 10 s or a read wait over 15 s throws inside the try and ends as
            // an empty result.
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setReadTimeout(15000); //设置读取超时时间
            conn.setDoOutput(true);
            byte[] mydata = postMessage.toString().getBytes();

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(mydata.length));

            //OutputStream输出，以二进制的方式将数据输出到URL里
            OutputStream outStream = conn.getOutputStream();

            outStream.write(mydata);
            outStream.close();

            // Any status but 200 becomes an exception, so the catch below logs it and an empty
            // string is returned.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                throw new Exception("网络返回错误：" + conn.getResponseCode());
            }

            InputStream inStream = conn.getInputStream();
            result = ByteToString(inStream);
            inStream.close();

        } catch (Exception e) {
            PrintLog.printError(TAG, "请求异常：" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Buffers the whole stream in 1024-byte reads and decodes it as UTF-8 once at the end, so a
     * multibyte character split across two reads still decodes correctly. A null stream gives an
     * empty string, and closing the stream is left to the caller.
     */
    public static String ByteToString(InputStream input) throws IOException {
        String result = "";
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        byte[] byt = new byte[1024];
        int lenth;
        if (null != input)
            while ((lenth = input.read(byt)) != -1) {
                bStream.write(byt, 0, lenth);
            }
        else
            return result;

        byt = bStream.toByteArray();
        result = new String(byt, "utf-8");
        return result;
    }

}
