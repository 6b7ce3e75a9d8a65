/*
 * Checked exception for the ads SDK that carries an optional numeric error code next to a message
 * or cause, with the code constants grouping setup, server configuration, load and show failures.
 */
package com.calvira.sdk.ads;

public class AdsException extends Exception {
    /**
     * 没有初始化application
     */
    public static final int CODE_ERROR_NO_INIT_APPLICATION = 40000;
    /**
     * 没配置服务端参数
     */
    public static final int CODE_ERROR_SERVER_CONFIG = 40001;
    /**
     * 没有配置广告单元id
     */
    public static final int CODE_ERROR_SERVER_CONFIG_UNIT_ID = 40002;
    /**
     * 未加载到广告
     */
    public static final int CODE_ERROR_NO_LOAD_AD = 40003;
    /**
     * 加载广告失败
     */
    public static final int CODE_ERROR_LOAD_AD_FAIL = 40004;
    /**
     * 展示广告失败
     */
    public static final int CODE_ERROR_SHOW_AD_FAIL = 40005;

    /**
     * Stays 0 when the exception is built from an Exception or a message alone, because only the
     * two int constructors assign it.
     */
    protected int mErrorCode;

    public AdsException(Exception e) {
        super(e);
    }

    public AdsException(String msg) {
        super(msg);
    }

    public AdsException(int errCode) {
        this.mErrorCode = errCode;
    }

    public AdsException(int errCode, String msg) {
        super(msg);
        this.mErrorCode = errCode;
    }
}
