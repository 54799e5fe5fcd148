package com.belveria.wallet.dao.local;

/**
 * 注册String实体
 */
public class RegisterDao {

    public String phone;//手机号
    public String captcha;//验证码
    public String loginPwd;//登录密码
    public String inviteCode;//邀请码
    /**
     * Only the fund password has a confirm field, while loginPwd has none.
     */
    public String fundPwd;//资金密码
    public String reFundPwd;//确认资金密码

}
