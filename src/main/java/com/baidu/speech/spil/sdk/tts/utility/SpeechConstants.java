package com.baidu.speech.spil.sdk.tts.utility;

public class SpeechConstants {

	public static final String UTF8 = "utf-8";
    
    public static final int CHECK_DATA_INTERVAL = 200; //200ms
    
    public static final float PARAM_FLOAT_MIN = 0;//最低音量，0
    public static final float PARAM_FLOAT_MAX = 100;//最大音量，100
    
    public static String VERSION_NAME = "DE-0.0.1";//本app的版本号
    public static String SERVER_URL = "http://203.0.113.56:18003/text2audio";//合成控制服务的地址
    public static String CODE_FOR_WHC = "";
    
	/** 
	 * server error code start
	 */
    public static int SERVER_ERROR_START = 3000;
	/**
	 * http connection time out
	 */
	public static int DEFAULT_CONNECTION_TIMEOUT = 3000;
	
	/**
	 * http read time out
	 */
	public static int DEFAULT_SO_TIMEOUT = 3000;
    
    public SpeechConstants(){
        super();
    }
    
}
