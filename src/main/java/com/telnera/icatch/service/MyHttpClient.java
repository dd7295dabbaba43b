/*
 * Performs one blocking HTTP GET, POST or PUT with HttpURLConnection and reports each stage,
 * download progress, the body text or a failure to an HttpListener. get, post and put store the
 * url, body, method and listener in fields and then call request on the caller's thread, so one
 * instance serves one request at a time. A cancel flag set by cancelHttp is polled between stages
 * and while reading; once it is seen, the listener gets HTTP_CANCEL and no completion or error.
 * Read and connect timeouts trigger recursive retries with a growing timeout before an error is
 * reported.
 */
package com.telnera.icatch.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class MyHttpClient {
    
    /**
     * Request method codes kept in method; MyHttpSession.method uses the same values.
     */
    public final static byte METHOD_GET = 1;
    public final static byte METHOD_POST = 2;
    public final static byte METHOD_PUT = 3;

    /**
     * Starting connect and read timeout in milliseconds, and also the step added on each timeout
     * retry.
     */
    private final int TIMEOUT_DEFAULT = 3000;

    /**
     * Multiplier for the timeout cap: retries continue while the timeout is below 5 × 3000 = 15000
     * ms.
     */
    private final byte MAX_BASE = 5;

    /**
     * Chunk size in bytes for each read of the response body.
     */
    private final int BUFFER_LENGTH = 1024*1;

    private static final String TAG = MyHttpClient.class.getCanonicalName();
    
    private HttpListener listener;
    
    /**
     * Cleared at the start of every request call and set by cancelHttp; it is read only at the
     * isCancelConn checkpoints.
     */
    private boolean cancel;
    
    private String url;

    /**
     * Request body; null means nothing is written, which get always ensures.
     */
    private String updata;

    private byte method;

    /**
     * Grows by 3000 ms after each timeout and returns to the default only once the read loop ends
     * without cancellation.
     */
    private int timeout = TIMEOUT_DEFAULT;

    private HttpListener  httpListener;

    public MyHttpClient() {
    }

    /**
     * Fires processNotify in the order CONNECTING, WRITE_DATA (only with a body), CONNECT_OK,
     * PRE_INPUT, DOWNLOADING, COMPLETE, then httpComplete with the body; a non-200 status ends
     * with httpNotConnect instead, and exceptions end with httpError. All listener calls run on
     * the thread that called request.
     */
    public void request() {
        URL httpUrl = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        cancel = false;
        try {
            // A malformed url throws here, before any listener callback, and is reported as
            // HTTP_ERROR_MALFORMEDURL.
            httpUrl = new URL(url);
            String response = "";
            Log.i(TAG, "uri:"+url);
            httpListener.processNotify(HttpListener.HTTP_CONNECTING,this);
            /**
             * cancel this connect
             */
            if (isCancelConn(httpListener))
                return;
            /**
             * open connect
             */
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(method != METHOD_GET);	// 有输出的 GET 会被当作 POST 发送
            conn.setDoInput(true);
            switch (method) {
            case METHOD_GET:
                // default is GET
                break;
            case METHOD_POST:
                conn.setRequestMethod("POST");
                break;
            case METHOD_PUT:
                conn.setRequestMethod("PUT");
                break;
            }
            conn.connect();

            /**
             * write data
             */
            if (updata != null) {
                os = conn.getOutputStream();
                // String.getBytes uses the platform default charset, so the body is sent in that
                // encoding.
                os.write(updata.getBytes());
                os.flush();
                httpListener.processNotify(HttpListener.HTTP_WRITE_DATA,this);
            }
            /**
             * connect fail, notify with the response code
             */
            int responseCode = conn.getResponseCode();
            
            // Any status other than 200, including other 2xx codes, counts as failure; only the
            // code reaches the listener, without this client.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                httpListener.httpNotConnect(responseCode);
                return;
            }
            httpListener.processNotify(HttpListener.HTTP_CONNECT_OK,this);
            /**
             * cancel this connect
             */
            if (isCancelConn(httpListener))
                return;
            httpListener.processNotify(HttpListener.HTTP_PRE_INPUT,this);
            is = conn.getInputStream();
            /**
             * cancel this connect
             */
            if (isCancelConn(httpListener))
                return;
            httpListener.processNotify(HttpListener.HTTP_DOWNLOADING,this);
            // getContentLength returns -1 when the length is unknown; available() then gives only
            // the bytes already buffered, which may be 0.
            int contentSize = conn.getContentLength();
            if(contentSize <= 0)
                contentSize = is.available();
            int currentSize = 0;
            bos =new ByteArrayOutputStream();
            
            byte[] buf=new byte[BUFFER_LENGTH];
            while (true) {
                int numread = is.read(buf);
                if (numread == -1)
                    break;
                /**
                 * cancel this connect
                 */
                if (isCancelConn(httpListener))
                    return;
                bos.write(buf, 0, numread);
                // Without a known size, chunks are only collected and no percentages are reported.
                if(contentSize <= 0)continue;
                // Checked before the new chunk is counted, so after the count reaches the size one
                // more chunk is buffered and the loop stops without reading to end of stream.
                if(currentSize >= contentSize)
                    break;
                currentSize+=numread;
                // Example: with contentSize 4096 and full 1024-byte reads, per goes 25, 50, 75,
                // 100; multiplying before dividing keeps integer precision.
                int per =100*currentSize/contentSize;
                httpListener.dowanloadPercent(per,this);
            }
            httpListener.processNotify(HttpListener.HTTP_COMPLETE,this);
            timeout = TIMEOUT_DEFAULT;
            /**
             * cancel this connect
             */
            if (isCancelConn(httpListener))
                return;
            byte[] bs = bos.toByteArray();
            // Decoded with the platform default charset.
            response = new String(bs);
            httpListener.httpComplete(response,this);
            

        } catch (MalformedURLException e) {
            e.printStackTrace();
            httpListener.httpError(HttpListener.HTTP_ERROR_MALFORMEDURL,this);
        }catch(UnknownHostException e){
            e.printStackTrace();
            httpListener.httpError(HttpListener.HTTP_ERROR_UNKNOWN_HOST,this);
        }catch(SocketTimeoutException e){
            // retry with a longer timeout until the maximum is reached
            if (timeout < MAX_BASE*TIMEOUT_DEFAULT){
                // Example: timeouts at 3000, 6000, 9000 and 12000 ms each lead to a retry, so
                // there are at most five attempts; a timeout at 15000 ms falls through to
                // HTTP_ERROR_TIMEOUT.
                timeout = timeout>=MAX_BASE*TIMEOUT_DEFAULT?timeout:timeout+TIMEOUT_DEFAULT;
                Log.d(TAG, "SocketTimeoutException and reconnect");
                // The retry runs inside this catch, so this attempt's finally block closes its
                // connection only after the nested attempt returns; return skips the error report
                // for this attempt.
                request();
                return;
            }
            e.printStackTrace();
            httpListener.httpError(HttpListener.HTTP_ERROR_TIMEOUT,this);
        }catch (IOException e) {
            e.printStackTrace();
            httpListener.httpError(HttpListener.HTTP_ERROR_IOEXCEPTION,this);
        } finally {
            // Also runs after the early returns for cancel and non-200 status; an IOException
            // while closing is ignored.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (bos != null) {
                    bos.close();
                }
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * get request
     * @param url
     * @param listener
     */
    public void get(String url,HttpListener listener){
        // Clearing updata keeps a body left by an earlier post or put from being written in a GET.
        this.url = url;
        this.httpListener = listener;
        this.updata = null;
        this.method = METHOD_GET;
        request();
    }
    
    /**
     * post request
     * @param url
     * @param updata
     * @param listener
     */
    public void post(String url,String updata,HttpListener listener){
        // Blocks until the request ends; with a null updata, doOutput is still set but no body is
        // written.
        this.url = url;
        this.httpListener = listener;
        this.updata = updata;
        this.method = METHOD_POST;
        request();
    }
    
    /**
     * put request
     * @param url
     * @param updata
     * @param listener
     */
    public void put(String url,String updata,HttpListener listener){
        // Same flow as post, only the request method differs.
        this.url = url;
        this.httpListener = listener;
        this.updata = updata;
        this.method = METHOD_PUT;
        request();
    }
    
    
    
    /**
     * Returns true after sending HTTP_CANCEL; every caller then returns at once, so finally closes
     * the streams and neither httpComplete nor httpError is called.
     */
    private boolean isCancelConn(HttpListener listener){
        if(cancel){
            listener.processNotify(HttpListener.HTTP_CANCEL,this);
            return true;
        }
        return false;
    }
    
    /**
     * cancel one http connection
     */
    public void cancelHttp(){
        // Only sets the flag; a connect or read already blocking is not interrupted, and the
        // request stops at its next check.
        this.cancel = true;
    }
    
    /**
     * if this conn is cancelled
     * @return
     */
    public boolean isCancel(){
        return cancel;
    }
    /**
     * HttpListener:This listener used to receive communicate message
     */
    public interface HttpListener {
        /**
         * Stage codes passed to processNotify, numbered in the order request emits them;
         * HTTP_CANCEL can follow any checkpoint.
         */
        public static byte HTTP_CONNECTING = 0;
        public static byte HTTP_WRITE_DATA = 1;
        public static byte HTTP_CONNECT_OK = 2;
        public static byte HTTP_PRE_INPUT = 3;
        public static byte HTTP_DOWNLOADING = 4;
        public static byte HTTP_COMPLETE = 5;
        public static byte HTTP_CANCEL = 6;
        /**
         * Error names passed to httpError; MyHttpService compares against them with equals.
         */
        public static String HTTP_ERROR_MALFORMEDURL = "MalformedURLException";
        public static String HTTP_ERROR_TIMEOUT = "SocketTimeoutException";
        public static String HTTP_ERROR_UNKNOWN_HOST = "UnknownHost";
        public static String HTTP_ERROR_IOEXCEPTION = "IOException";
        
        void                processNotify                        (byte cmd,MyHttpClient conn);

        /**
         * Receives the integer percent computed from bytes counted so far and the known size.
         */
        void                dowanloadPercent                     (int percent,MyHttpClient conn);
        
        void                httpComplete                         (String response,MyHttpClient conn);
        
        void                httpError                            (String ERROR,MyHttpClient conn);
        
        /**
         * Unlike the other callbacks, gets no client argument.
         */
        void                httpNotConnect                        (int code);
    }
}
