/*
 * Describes one request to the conference servlet and parses its reply. Constructors and post set
 * the action used as the broadcast name, the uri, the body and the method that MyHttpService
 * reads. A static block builds URI from the host stored in configuration, with HOST as the
 * default. parseResponse reads the return_code value into code and then calls the protected parse
 * and sendReceiverExtra hooks, which do nothing here.
 */
package com.telnera.icatch.service;

import android.content.Intent;

import com.telnera.icatch.MyConfiguration;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;

public class MyHttpSession{

    /**
     * Key looked up in the reply; its value becomes code.
     */
    public final static String KEY_CODE = "return_code";


    public final static int CODE_OK = 200;
    public final static int CODE_REPEATE_UID = 201;
    public final static int CODE_FAIL = 400;
    public final static int CODE_SESSION_EXPIRE = 401;
    public final static int CODE_ERROR_ID = 402;
    public final static int CODE_ERROR_PWD = 403;
    public final static int CODE_INVALID_ID = 404;
    public final static int CODE_ARREAR = 405;
    public final static int CODE_NOMATCH_VER = 406;
    public final static int CODE_USED_ID = 407;
    public final static int CODE_USED_EMAIL = 408;
    public final static int CODE_NO_ID = 409;
    /**
     * Not a server reply code: parseResponse sets it when return_code is missing or not an
     * integer, and MyHttpService treats it as failure.
     */
    public final static int CODE_SERVER_VALID = 4040;
    
    public final static int CODE_CONF_CREATE_FAIL = 430;
    public final static int CODE_CONF_NO_PERMISSION = 431;
    public final static int CODE_CONF_ID_WRONG = 440;
    public final static int CODE_CONF_ID_UNEXIST = 441;
    public final static int CODE_CONF_END = 442;
    public final static int CODE_CONF_UNSTART = 443;
    public final static int CODE_CONF_PWD_WRONG = 444;
    public static final int CODE_CONF_CTR_NO_PERMISSION = 450;
    public static final int CODE_CONF_ADD_EXISTED = 451;
    public final static int CODE_SERVER_FAIL = 500;

    public final static String PROTOCOL_VERSION = "1.0";

    public final static String TAG = MyHttpSession.class.getCanonicalName();

    public String postData;

    public String uri;

    public String response;

    public String action;
    
    /**
     * Set together with method, but MyHttpService switches on method alone.
     */
    public boolean post;
    
    public byte method;
    
    /**
     * The extra obj is used to get some value
     */
    public Object extraObj;

    /**
     * Filled by parseResponse; stays 0 until then.
     */
    public int code;
    public static String URI = "http://203.0.113.10:8080/CncConference/TMServlet";
    public static String HOST = "203.0.113.10:30000";
    
    protected static INgnConfigurationService mConfigurationService;
    
    static{
        // Runs at class load, so Engine must already provide its configuration service when this
        // class is first used; URI then uses the configured host while HOST keeps its default.
        Engine engine = Engine.getInstance();
        mConfigurationService = engine.getConfigurationService();
        String host = mConfigurationService.getString(MyConfiguration.HTTP_HOST_NAME, HOST);
        URI = String.format("http://%s/CncConference/TMServlet", host);
    }
    
    /**
     * Rebuilt by each parseResponse call from the current response.
     */
    protected SessionParser sessionParser;
    
    public MyHttpSession(String action,String uri ) {
        super();
        this.action = action;
        this.uri = uri;
        this.post = false;
        method = MyHttpClient.METHOD_GET;
    }

    public MyHttpSession(String action,String uri,String postData ) {
        super();
        this.action = action;
        this.uri = uri;
        this.post = true;
        this.postData = postData;
        method = MyHttpClient.METHOD_POST;
    }
    
    /**
     * Example: format "a=%s&b=%d" with "x" and 3 gives the body "a=x&b=3".
     */
    public MyHttpSession(String action,String uri,String format, Object ... param) {
        super();
        this.action = action;
        this.uri = uri;
        this.post = true;
        this.postData = String.format(format, param);
        method = MyHttpClient.METHOD_POST;
    }
    
    public final void post(String postData){
        this.post = true;
        this.postData = postData;
        method = MyHttpClient.METHOD_POST;
    }
    
    public final void post(String format, Object ... param){
        this.post = true;
        this.postData = String.format(format, param);
        method = MyHttpClient.METHOD_POST;
    }

    /**
     * The intent is the success broadcast from MyHttpService, which sendReceiverExtra may extend.
     * Example: return_code "200" sets code 200 and runs both hooks; "abc" or a missing key sets
     * 4040 and skips them.
     */
    public final void parseResponse(Intent intent){
        sessionParser = new SessionParser(this.response);
        if(sessionParser.getStringAt(KEY_CODE)!=null){
        try {
            code  = Integer.valueOf(sessionParser.getStringAt(MyHttpSession.KEY_CODE));
        } catch (NumberFormatException e) {
            code = CODE_SERVER_VALID;
            return;
        }
        
        parse();
        sendReceiverExtra(intent);
        return;
        }else{
            code = CODE_SERVER_VALID;
            return;
        }
    }
    
    
    protected void parse(){
        
    }
    
    /**
     * send some extra in receiver
     */
    protected void sendReceiverExtra(Intent intent){
        
    }
    
    protected void httpFail(){
        
    }
    
    /**
     * Changes HOST and URI only in memory; the configured host read at class load is left as it
     * is.
     */
    public static final void setHost(String host){
        HOST = host;
        URI = String.format("http://%s/CncConference/TMServlet", HOST);
    }

    /**
     * The only way in this class to select METHOD_PUT, since the constructors and post choose GET
     * or POST.
     */
    public void setMethod(byte method) {
        this.method = method;
        
    }
}
