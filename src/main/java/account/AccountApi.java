package account;

import android.app.Application;
import android.content.Context;

import init.InitCallback;
import login.LoginListener;
import session.SessionInfo;

/**
 * 客服系统账号服务接口
 */

public interface AccountApi {

    /**
     * 初始化baseSdk
     */
    int initSdk(Application app, String accoutId);

    /**
     * 初始化账号服务
     */
    int init(Context context, InitCallback callback);
    
     /**
     * debug模式开启接口
     */
    int setDebug(boolean debug);

    /**
     * 登录
     *
     * @param userId   用户Id
     * @param authText 用户身份验证信息
     * @param listener 登录结果回调
     */
    int login(String userId, String authText, LoginListener listener);

    /**
     * 注销
     */
    int logout();

    /**
     * 获取会话信息
     *
     * @return 会话信息
     */
    SessionInfo getSessionInfo();


}
