package com.belveria.wallet.dao.local;

/**
 * 忘记密码实体
 */
public class ModifyFundPwdDao {

    public String phone;//手机号
    public String captcha;//验证码


    /**
     * The two fund password fields are held separately, and nothing here checks that they match.
     */
    public String fundPwd;//资金密码
    public String ReFundPwd;//确认资金密码

}
