package com.belveria.wallet.dao.local;

/**
 * 忘记密码实体
 */
public class ModifyLoginPwdDao {


    public String phone;//手机号
    /**
     * There is no check that loginPwd equals ReLoginPwd in this class.
     */
    public String loginPwd;//登录密码
    public String ReLoginPwd;//确认登录密码
    public String captcha;//验证码



}
