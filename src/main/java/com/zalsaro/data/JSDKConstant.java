/*
 * Holds the SDK's server endpoints, page addresses, payment type name, an RSA public key string
 * and the verification code resend interval as static fields. Most endpoints are built once, when
 * the class is initialized, by appending a path to BaseUrl.
 */
package com.zalsaro.data;

/**
 * 参数常量
 */
public class JSDKConstant {


    public static final String RSA_PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJu+CisQ95PUvOgPoDzHsXiooct0Nr8rB5y7u+E1L4wXF1l1/RXhnlXVhje0lCrAdOozxqlzOKZ5dUHha2xn21pMwXGz8iDpW4ZwmUhGAmF7drINDdwoOXsWmgZGsWVov8MYeFv/U5ASSfIR5KPKRb/toXbSvl2bsfefUA0yzQfQIDAQAB";
    /**
     * Paths are appended without a separator, so this value must keep its trailing slash.
     */
    public static final String BaseUrl = "https://api.sdk.example/jsdk-server/";//外网对接地址

    public static final String PAY_WXH5_URL=BaseUrl+"api/payment/order/pay";//微信h5支付接口
    /**
     * This and the two page addresses below are full addresses not derived from BaseUrl, so
     * changing BaseUrl leaves them unchanged.
     */
    public static final String PAY_AliH5_URL = "https://api.sdk.example/payalipay.html";//支付宝支付接口
    public static final String PAY_TYPE_ALIPAY = "alipay";
    /**
     * 60 * 1000 ms is a 60-second wait.
     */
    public static final int DEFAULT_GET_CODE_INTERVAL = 60 * 1000;//获取验证码默认间隔时间

    public static final String AgreementUrl = "https://api.sdk.example/protocol.html";// 用户协议和隐私政策
    public static final String AliCaptchaUrl = "https://api.sdk.example/alicaptcha.html";// 阿里云滑块验证码URL







    /**
     * init, REQUEST_PREORDERID_URL, HEART_BEAT and ROLE_INFO are not final, so other code can
     * point them elsewhere at run time.
     */
    public static String init=BaseUrl+"api/common/init";//初始化接口
    public static String REQUEST_PREORDERID_URL = BaseUrl+"api/payment/order/create";//订单接口
    public static final String LOGIN_BY_PASSWORD = BaseUrl+"api/auth/loginWithPwd";//密码登录
    public static final String LOGIN_BY_SMS = BaseUrl+"api/auth/loginWithCode";//验证码登录
    public static final String SEND_SMS_CODE = BaseUrl+"api/sms/sendLoginCode";//登陆发送验证码接口
    public static final String SEND_RESET_PASSWORD_CODE = BaseUrl+"api/sms/sendForgetPwdCode";//忘记密码发送验证码接口
    public static final String RESET_PASSWORD = BaseUrl+"api/auth/forgetPwd";//忘记密码--修改密码
    public static final String REAL_NAME=BaseUrl+"api/auth/realNameToLogin";//游戏实名认证
    public static String HEART_BEAT=BaseUrl+"api/auth/heart";//游戏心跳接口
    public static final String CHECK_ORDERS_STATUS=BaseUrl+"api/payment/order/checkOrdersStatus";
    public static String ROLE_INFO=BaseUrl+"api/game/roleLevel";//上报角色等级信息
    public static final String ENTER_GAME=BaseUrl+"api/auth/goGame";//进入游戏接口


}
