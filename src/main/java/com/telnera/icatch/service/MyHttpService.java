/*
 * Runs MyHttpSession requests through one shared MyHttpClient on an AsyncTask and turns the
 * client's callbacks into app broadcasts. sendHttp broadcasts HTTP_CONNECT under the session's
 * action, shows a progress dialog and starts the task; the service itself is the listener, so
 * completion broadcasts HTTP_SUCCESS or HTTP_FAIL in the HTTP_PROGRESS_KEY extra. Failures are
 * handed to a Handler so that toasts, dialog dismissal and the fail broadcast run on the Handler's
 * thread. The current session is kept in a field shared by the task and the callbacks.
 */
package com.telnera.icatch.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telnera.icatch.R;
import com.telnera.icatch.service.MyHttpClient.HttpListener;

import org.fenvavia.imsdroid.Engine;

public class MyHttpService implements HttpListener {
    /**
     * Status values put under HTTP_PROGRESS_KEY in the broadcast intents.
     */
    public static final int HTTP_NULL = 0;
    public static final int HTTP_CONNECT = 1;
    public static final int HTTP_SUCCESS = 2;
    public static final int HTTP_FAIL = 3;
    public static String HTTP_PROGRESS_KEY = "HTTP_PROGRESS";
    
    private final String TAG = MyHttpService.class.getCanonicalName();
    
    /**
     * Message what codes telling the handler whether a failure came from httpError or
     * httpNotConnect.
     */
    private final int HTTP_TASK_ERROR = 1;
    private final int HTTP_CONNECT_ERROR = 2;
    
    private HttpTask httpTask;
    
    private static MyHttpService instance =null;
    
    private MyHttpClient httpClient;
    
    /**
     * The no-argument constructor binds it to the Looper of the thread that first builds the
     * service, so that thread must have a Looper.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Object[] obj = (Object[]) msg.obj;	// {错误, 出错请求的会话}
            if(msg.what == HTTP_TASK_ERROR){
                httpError((String) obj[0], (MyHttpSession) obj[1]);
            }else if(msg.what == HTTP_CONNECT_ERROR){
                httpNotConnect((String) obj[0], (MyHttpSession) obj[1]);
            }
        }
        
    };
    
    /**
     * Overwritten by each task at the start of doInBackground; callbacks use it to find the action
     * and Context of the running request.
     */
    private MyHttpSession httpSession;
    /*
     * progress dialog
     */
    private Dialog progressDialog;
    /**
     * When false, showProgressDialog and hideProgressDialog both do nothing.
     */
    private boolean progressAble = true;
    
    protected MyHttpService(){
        
        /**
         * one service ,one httpClient
         */
        httpClient = new MyHttpClient();
    }
    
    /**
     * Double-checked lock on the class so concurrent first calls build a single instance.
     */
    public static MyHttpService getInstance(){
        if(instance == null){
            synchronized (MyHttpService.class) {
                if(instance == null){
                    instance = new MyHttpService();
                }
            }
        }
        return instance;
    }
    
    
    /**
     * The Context is stored in the session because the callbacks receive only the client, yet need
     * it for toasts, resources and broadcasts.
     */
    public synchronized void sendHttp(MyHttpSession httpSession,Context context){
        httpSession.extraObj = context;
        Log.i(TAG, "send http, action:"+httpSession.action);
        context.sendBroadcast(getBroadcast(httpSession,HTTP_CONNECT));
        httpTask = new HttpTask(context);
        // doInBackground casts the params back in this order: session, client, listener.
        httpTask.execute(httpSession,httpClient,this);
    }
    
    /**
     * Example: action "x" with HTTP_SUCCESS gives an Intent for action "x" whose HTTP_PROGRESS
     * extra is 2.
     */
    private Intent getBroadcast(MyHttpSession httpSession,int status){
        Intent intent = new Intent(httpSession.action);
        intent.putExtra(HTTP_PROGRESS_KEY, status);
        return intent;
    }
    
    /**
     * http task
     */
    class HttpTask extends AsyncTask<Object,Void , Object>{
        /**
         * Assigned only inside doInBackground, so it stays null if the task is cancelled before
         * running; onCancelled checks for that.
         */
        private MyHttpClient httpClient;
        
        private Context context;
        
        public HttpTask(Context context){
            this.context = context;
        }
        
        @Override
        protected Object doInBackground(Object... params) {
            Log.i(TAG,"AsyncTask http");
            MyHttpSession httpSession = (MyHttpSession) params[0];
            MyHttpService.this.httpSession = httpSession;	// 任务依次执行: 正在请求的会话
            httpClient = (MyHttpClient) params[1];
            HttpListener httpListener = (HttpListener) params[2];
            // Any method other than POST or PUT falls through to GET.
            switch(httpSession.method){
                case MyHttpClient.METHOD_POST:
                    httpClient.post(httpSession.uri, httpSession.postData, httpListener);
                    break;
                case MyHttpClient.METHOD_PUT:
                    httpClient.put(httpSession.uri, httpSession.postData, httpListener);
                    break;
                default:
                    httpClient.get(httpSession.uri, httpListener);
                    break;
            }
            return null;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (httpClient != null) {
                httpClient.cancelHttp();
            }
            return;
        }
    }
    
    private void showProgressDialog(){
        if(!progressAble)
            return;
        // A dialog already showing is reused, so repeated requests do not stack dialogs.
        if(progressDialog == null || !progressDialog.isShowing() ){
            // Attaches to the activity returned by Engine, not to the Context given to sendHttp.
            progressDialog = new Dialog(Engine.getInstance().getMainActivity(), R.style.progress_dialog);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.show();
        }
    }
    
    private void hideProgressDialog(){
        if(!progressAble)
            return;
        if(progressDialog != null)
            progressDialog.dismiss();
    }
    

    public boolean isProgressAble() {
        return progressAble;
    }

    public void setProgressAble(boolean progressAble) {
        this.progressAble = progressAble;
    }


    /**
     * Stage notifications and progress are ignored by this service.
     */
    @Override
    public void processNotify(byte cmd,MyHttpClient conn) {
    }

    @Override
    public void dowanloadPercent(int percent,MyHttpClient conn) {
    }

    /**
     * Runs on the task's background thread inside the client request. parseResponse sets code to
     * CODE_SERVER_VALID when return_code is missing or not a number; that case shows the code_4040
     * toast and broadcasts HTTP_FAIL instead of the success intent.
     */
    @Override
    public void httpComplete(String response,MyHttpClient conn) {
        httpSession.response = response;
        final Context context = (Context) httpSession.extraObj;
        Intent intent = getBroadcast(httpSession,HTTP_SUCCESS);
        httpSession.parseResponse(intent);
        if(httpSession.code == MyHttpSession.CODE_SERVER_VALID){
            // 在后台线程: 提示交给主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.code_4040,Toast.LENGTH_SHORT).show();
                }
            });
            hideProgressDialog();
            context.sendBroadcast(getBroadcast(httpSession,HTTP_FAIL));
        }else{
            hideProgressDialog();
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void httpError(String ERROR,MyHttpClient conn) {
        // Moves handling to the handler's thread, carrying the session read now so a later
        // overwrite of the field does not change it.
        handler.sendMessage(handler.obtainMessage(HTTP_TASK_ERROR,new Object[]{ERROR, httpSession}));
    }
    
    private void httpError(String ERROR,MyHttpSession httpSession){
        Context context = (Context) httpSession.extraObj;
        // Malformed URL and other I/O errors keep code_500; unknown host and timeout get network
        // messages.
        int errorId = R.string.code_500;
        if(ERROR.equals(HttpListener.HTTP_ERROR_UNKNOWN_HOST)){
            errorId = R.string.network_fail;
        }else if(ERROR.equals(HttpListener.HTTP_ERROR_TIMEOUT)){
            errorId = R.string.network_fail_timout;
        }
        Toast.makeText(context, errorId,Toast.LENGTH_SHORT).show();
        hideProgressDialog();
        context.sendBroadcast(getBroadcast(httpSession,HTTP_FAIL));
    }

    @Override
    public void httpNotConnect(int code) {
        Log.i(TAG, "http not connect code: "+code);
        // The status code travels as text and is formatted into network_fail_error on the
        // handler's thread.
        handler.sendMessage(handler.obtainMessage(HTTP_CONNECT_ERROR, new Object[]{String.valueOf(code), httpSession}));
    }

    private void httpNotConnect(String code,MyHttpSession httpSession){
        Context context = (Context) httpSession.extraObj;
        String errorStr = String.format(context.getResources().getString(R.string.network_fail_error), code);
        Toast.makeText(context, errorStr,Toast.LENGTH_SHORT).show();
        hideProgressDialog();
        context.sendBroadcast(getBroadcast(httpSession,HTTP_FAIL));
    }

}
