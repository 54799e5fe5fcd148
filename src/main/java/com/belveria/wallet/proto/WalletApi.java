/*
 * Wraps a set of HTTP endpoints behind one method per call. Each public method joins an inherited
 * base URL with a fixed relative path, hands a request object to HttpUtil, and wraps the caller's
 * ResultCallback in an adapter that carries the expected response class. Request objects are
 * static nested classes whose @ProtoParam-annotated fields hold the values to send, and several of
 * them pass password arguments through the shared md5Util before storing them. Response adapters
 * are private inner classes that only forward a class token and the callback to TypedResultAdapter
 * or GenericResultAdapter. Every public method returns void, so results reach the caller only
 * through the callback.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CheckNickNameDao;
import com.belveria.wallet.dao.ConnectionInfoDao;
import com.belveria.wallet.dao.CreateNickNameDao;
import com.belveria.wallet.dao.GesturePwdDao;
import com.belveria.wallet.dao.GetCaptchaDao;
import com.belveria.wallet.dao.H5InfoDao;
import com.belveria.wallet.dao.H5InfoV2Dao;
import com.belveria.wallet.dao.InviteProfitListDao;
import com.belveria.wallet.dao.RegisterDao;
import com.belveria.wallet.dao.RegisterRewardRuleInfoResultDao;
import com.belveria.wallet.dao.SignInInfoDao;
import com.belveria.wallet.dao.TakeTreasureDao;
import com.belveria.wallet.dao.TodayStartAbilityDao;
import com.belveria.wallet.dao.TodayTreasureAbilityDao;
import com.belveria.wallet.dao.TreasureListDao;
import com.belveria.wallet.dao.UserInfoWholeDao;
import com.belveria.wallet.dao.UserLoginDao;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.utils.HttpUtil;

import java.util.HashMap;

/**
 * Keeps no per-instance state beyond the path constants. The hosts come from the ProtoBase fields
 * baseUrl and gamepetUrl, and each method joins them at call time, so an instance always uses
 * whatever those fields hold when the call is made.
 */
public class WalletApi extends ProtoBase {

    /**
     * Shared by every request constructor that stores a password-derived value. Because it is
     * static, the static nested request classes can reach it without a WalletApi instance. Those
     * constructors call md5 on the argument while the object is built, so the field holds only the
     * md5 result and never the text that was passed in.
     */
    private static CryptoUtils md5Util = new CryptoUtils();

    /**
     * Each path is appended to baseUrl by plain string concatenation and no slash is inserted, so
     * baseUrl has to supply its own trailing separator. For example, a baseUrl ending in "/" plus
     * "user/open/sendPhoneCaptcha.do" forms the full URL. Editing a path here affects only the one
     * method that uses it.
     */
    private final String sendCaptchaPath = "user/open/sendPhoneCaptcha.do";
    private final String validateCaptchaPath = "user/open/validateCaptcha.do";
    private final String validateMsgCodePath = "user/open/validateMsgCode.do";
    private final String phoneRegisterPath = "user/open/phoneRegister.do";
    private final String userLoginPath = "user/open/userLogin.do";
    private final String changeLoginPwdPath = "user/changeLoginPwd.do";
    private final String changeFundPwdPath = "user/changeFundPwd.do";
    private final String findPwdPath = "user/open/findPwd.do";
    private final String registCoinPath = "wallet/getRegistCoin.do";
    private final String rewardRuleInfoPath = "reward/getRewardRuleInfo.do";
    private final String registRewardPath = "reward/getRegistReward.do";
    private final String userSignPath = "user/userSign.do";
    private final String logoutPath = "user/logout.do";
    private final String checkOldLoginPwdPath = "user/checkOldLoginPwd.do";
    private final String updateRealInfoPath = "user/updateRealInfo.do";
    private final String userInfoPath = "user/getUserInfo.do";
    private final String h5InfoPath = "user/open/getH5Info.do";
    /**
     * This path and appAccountInfoPath have no .do suffix. They are joined to gamepetUrl instead
     * of baseUrl and are sent with getAsync rather than postAsync.
     */
    private final String appH5InfoPath = "app/open/getH5Info";
    private final String appAccountInfoPath = "app/account/info";
    private final String checkCardImgPath = "user/checkCardImg.do";
    private final String setInviteCodePath = "user/setInviteCode.do";
    private final String updateSeniorImgPath = "user/updateSeniorImg.do";
    private final String treasureListPath = "compstar/getTreasureList.do";
    private final String todayIndexPath = "compstar/getTodayIndex.do";
    private final String todayTreasurePath = "compstar/getTodayTreasure.do";
    private final String takeTreasurePath = "compstar/takeTreasure.do";
    private final String identityAuthRewardPath = "compstar/getIdentityAuthReward.do";
    private final String inviteRewardRecdPath = "user/getInviteRewardRecd.do";
    private final String addCompPowerPath = "user/addCompPowerByPlayGame.do";
    private final String checkMiningEnablePath = "compstar/checkMiningEnable.do";
    private final String connectionInfoPath = "user/getConnectionInfo.do";
    private final String setNickNamePath = "nick/setNickName.do";
    private final String checkNickNamePath = "nick/open/checkNickName.do";
    private final String createNickNamePath = "nick/open/createNickName.do";
    private final String gesturePwdPath = "user/getGesturePwd.do";
    private final String updateGesturePwdPath = "user/updateGesturePwd.do";
    private final String checkLoginPwdPath = "user/checkLoginPwd.do";
    private final String fillDeviceTokenPath = "user/open/fillDeviceToken.do";

    /**
     * The implicit super() call is the only work done here. No URL is fixed at construction time.
     */
    public WalletApi() {

    }

    /**
     * Pairs a GetCaptchaRequest with GetCaptchaCallback, whose class token is GetCaptchaDao. A
     * request built through the three-argument constructor leaves prefix as an empty string.
     */
    public void sendPhoneCaptcha(GetCaptchaRequest requestParams, ResultCallback<GetCaptchaDao> callback) {
        HttpUtil.postAsync(baseUrl + sendCaptchaPath, requestParams, new GetCaptchaCallback(GetCaptchaDao.class, callback));
    }

    /**
     * Replies are typed as plain BaseDao. ValidateCaptchaRequest must carry the same CaptchaType
     * string that was used to request the captcha, because both constructors map the enum the same
     * way.
     */
    public void validateCaptcha(ValidateCaptchaRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + validateCaptchaPath, requestParams, new ValidateCaptchaCallback(BaseDao.class, callback));
    }

    /**
     * Shares UserLoginCallback with userLogin, so a successful code check is delivered as a
     * UserLoginDao, the same type a password login produces. That adapter is a
     * GenericResultAdapter and is given no class token.
     */
    public void validateMsgCode(ValidateMsgCodeRequest requestParams, ResultCallback<UserLoginDao> callback) {
        HttpUtil.postAsync(baseUrl + validateMsgCodePath, requestParams, new UserLoginCallback(callback));
    }

    /**
     * RegisterRequest has already turned its three password arguments into md5Util.md5 values by
     * the time this method runs.
     */
    public void phoneRegister(RegisterRequest requestParams, ResultCallback<RegisterDao> callback) {
        HttpUtil.postAsync(baseUrl + phoneRegisterPath, requestParams, new RegisterCallback(RegisterDao.class, callback));
    }

    /**
     * By this point the request holds only the md5Util.md5 value of the password, together with
     * phone, requestId and deviceToken.
     */
    public void userLogin(UserLoginRequest requestParams, ResultCallback<UserLoginDao> callback) {
        HttpUtil.postAsync(baseUrl + userLoginPath, requestParams, new UserLoginCallback(callback));
    }

    /**
     * Delivers a UserLoginDao through CheckOldPwdCallback. Like the login adapter, it extends
     * GenericResultAdapter and takes no class token.
     */
    public void checkOldLoginPwd(CheckOldPwdRequest requestParams, ResultCallback<UserLoginDao> callback) {
        HttpUtil.postAsync(baseUrl + checkOldLoginPwdPath, requestParams, new CheckOldPwdCallback(callback));
    }

    /**
     * The token stored in ChangeLoginPwdRequest is the only session value this request carries.
     * Both password fields are md5Util.md5 results computed in that request's constructor.
     */
    public void changeLoginPwd(ChangeLoginPwdRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + changeLoginPwdPath, requestParams, new ChangeLoginPwdCallback(BaseDao.class, callback));
    }

    /**
     * ChangeFundPwdRequest carries a captcha in place of a token. Any session value therefore has
     * to come from RequestParams or from the transport.
     */
    public void changeFundPwd(ChangeFundPwdRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + changeFundPwdPath, requestParams, new ChangeFundPwdCallback(BaseDao.class, callback));
    }

    /**
     * FindPwdRequest identifies the account by phone and captcha, not by a token.
     */
    public void findPwd(FindPwdRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + findPwdPath, requestParams, new FindPwdCallback(BaseDao.class, callback));
    }

    /**
     * RegistCoinRequest carries only the token. The reply is typed as BaseDao, so any payload
     * beyond BaseDao's own fields is not mapped.
     */
    public void getRegistCoin(RegistCoinRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + registCoinPath, requestParams, new RegistCoinCallback(BaseDao.class, callback));
    }

    /**
     * Sends the token held in LogoutRequest. Nothing in this class clears local state afterwards.
     */
    public void logout(LogoutRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + logoutPath, requestParams, new LogoutCallback(BaseDao.class, callback));
    }

    /**
     * realName and cardNo are posted exactly as the caller built them.
     */
    public void updateRealInfo(UpdateRealInfoRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + updateRealInfoPath, requestParams, new UpdateRealInfoCallback(BaseDao.class, callback));
    }

    /**
     * UserInfoRequest adds no fields to RequestParams. getAppAccountInfo reuses UserInfoCallback
     * and UserInfoWholeDao for a different host and path, so both methods hand the caller the same
     * type.
     */
    public void getUserInfo(UserInfoRequest requestParams, ResultCallback<UserInfoWholeDao> callback) {
        HttpUtil.postAsync(baseUrl + userInfoPath, requestParams, new UserInfoCallback(UserInfoWholeDao.class, callback));
    }

    /**
     * Reuses UserInfoRequest as its request type because it also needs no fields of its own. The
     * reply is typed as H5InfoDao.
     */
    public void getH5Info(UserInfoRequest requestParams, ResultCallback<H5InfoDao> callback) {
        HttpUtil.postAsync(baseUrl + h5InfoPath, requestParams, new H5InfoCallback(H5InfoDao.class, callback));
    }

    /**
     * Takes no request object. It issues a GET to gamepetUrl with a fresh, empty, raw-typed
     * HashMap as the parameter map, so no values are supplied from here. Because the map is raw,
     * its key and value types are unchecked.
     */
    public void getAppH5InfoV2(ResultCallback<H5InfoV2Dao> callback) {
        HttpUtil.getAsync(gamepetUrl + appH5InfoPath, new HashMap(), new H5InfoV2Callback(H5InfoV2Dao.class, callback));
    }

    /**
     * Uses the same empty-map GET pattern as getAppH5InfoV2, but routes the reply through
     * UserInfoCallback. Callers of this method and of getUserInfo therefore receive the same
     * UserInfoWholeDao type.
     */
    public void getAppAccountInfo(ResultCallback<UserInfoWholeDao> callback) {
        HttpUtil.getAsync(gamepetUrl + appAccountInfoPath, new HashMap(), new UserInfoCallback(UserInfoWholeDao.class, callback));
    }

    /**
     * checkCardImg and setInviteCode both use CardOrInviteCodeCallback, so a change to that
     * adapter affects both calls.
     */
    public void checkCardImg(CheckCardImgRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + checkCardImgPath, requestParams, new CardOrInviteCodeCallback(BaseDao.class, callback));
    }

    public void setInviteCode(SetInviteCodeRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + setInviteCodePath, requestParams, new CardOrInviteCodeCallback(BaseDao.class, callback));
    }

    /**
     * The request carries a single image URL string, sent under the parameter name imgurl.
     */
    public void updateSeniorImg(UpdateSeniorImgRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + updateSeniorImgPath, requestParams, new UpdateSeniorImgCallback(BaseDao.class, callback));
    }

    /**
     * TreasureListRequest, TodayStartAbilityRequest and TodayTreasureRequest are all empty. The
     * three calls differ only in path and reply type.
     */
    public void getTreasureList(TreasureListRequest requestParams, ResultCallback<TreasureListDao> callback) {
        HttpUtil.postAsync(baseUrl + treasureListPath, requestParams, new TreasureListCallback(TreasureListDao.class, callback));
    }

    public void getTodayIndex(TodayStartAbilityRequest requestParams, ResultCallback<TodayStartAbilityDao> callback) {
        HttpUtil.postAsync(baseUrl + todayIndexPath, requestParams, new TodayStartAbilityCallback(TodayStartAbilityDao.class, callback));
    }

    public void getTodayTreasure(TodayTreasureRequest requestParams, ResultCallback<TodayTreasureAbilityDao> callback) {
        HttpUtil.postAsync(baseUrl + todayTreasurePath, requestParams, new TodayTreasureCallback(TodayTreasureAbilityDao.class, callback));
    }

    /**
     * recdId is a String that the caller supplies unchanged. For example, a numeric record id 42
     * must be passed as "42".
     */
    public void takeTreasure(TakeTreasureRequest requestParams, ResultCallback<TakeTreasureDao> callback) {
        HttpUtil.postAsync(baseUrl + takeTreasurePath, requestParams, new TakeTreasureCallback(TakeTreasureDao.class, callback));
    }

    /**
     * Parses its reply as TakeTreasureDao, the same type takeTreasure uses, but through its own
     * IdentityAuthRewardCallback.
     */
    public void getIdentityAuthReward(IdentityAuthRewardRequest requestParams, ResultCallback<TakeTreasureDao> callback) {
        HttpUtil.postAsync(baseUrl + identityAuthRewardPath, requestParams, new IdentityAuthRewardCallback(TakeTreasureDao.class, callback));
    }

    /**
     * pageNum and pageSize are Strings, so the caller formats the numbers. For example, the first
     * page of twenty entries is new InviteProfitListRequest("1", "20").
     */
    public void getInviteRewardRecord(InviteProfitListRequest requestParams, ResultCallback<InviteProfitListDao> callback) {
        HttpUtil.postAsync(baseUrl + inviteRewardRecdPath, requestParams, new InviteProfitListCallback(InviteProfitListDao.class, callback));
    }

    /**
     * AddCompPowerRequest has no fields. The reply is BaseDao, so the caller learns only what
     * BaseDao exposes.
     */
    public void addCompPowerByPlayGame(AddCompPowerRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + addCompPowerPath, requestParams, new AddCompPowerCallback(BaseDao.class, callback));
    }

    /**
     * Also uses an empty request and a BaseDao reply. Any enable or disable outcome has to be read
     * from BaseDao's own fields.
     */
    public void checkMiningEnable(CheckMiningRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + checkMiningEnablePath, requestParams, new CheckMiningCallback(BaseDao.class, callback));
    }

    /**
     * ConnectionInfoRequest is empty, and the reply is typed as ConnectionInfoDao.
     */
    public void getConnectionInfo(ConnectionInfoRequest requestParams, ResultCallback<ConnectionInfoDao> callback) {
        HttpUtil.postAsync(baseUrl + connectionInfoPath, requestParams, new ConnectionInfoCallback(ConnectionInfoDao.class, callback));
    }

    /**
     * Sends the nickName string as given. Compare checkNickName, which uses a different path and
     * reply type but the same single-field request shape.
     */
    public void setNickName(SetNickNameRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + setNickNamePath, requestParams, new SetNickNameCallback(BaseDao.class, callback));
    }

    /**
     * Takes the same single nickName field as SetNickNameRequest but replies with CheckNickNameDao
     * instead of BaseDao.
     */
    public void checkNickName(CheckNickNameRequest requestParams, ResultCallback<CheckNickNameDao> callback) {
        HttpUtil.postAsync(baseUrl + checkNickNamePath, requestParams, new CheckNickNameCallback(CheckNickNameDao.class, callback));
    }

    /**
     * CreateNickNameRequest is empty, so the only inputs are the path and whatever RequestParams
     * supplies. The reply type is CreateNickNameDao.
     */
    public void createNickName(CreateNickNameRequest requestParams, ResultCallback<CreateNickNameDao> callback) {
        HttpUtil.postAsync(baseUrl + createNickNamePath, requestParams, new CreateNickNameCallback(CreateNickNameDao.class, callback));
    }

    /**
     * Replies with GesturePwdDao. The request is empty.
     */
    public void getGesturePwd(GetGesturePwdRequest requestParams, ResultCallback<GesturePwdDao> callback) {
        HttpUtil.postAsync(baseUrl + gesturePwdPath, requestParams, new GetGesturePwdCallback(GesturePwdDao.class, callback));
    }

    /**
     * Both gesture values go out exactly as stored in UpdateGesturePwdRequest, which applies no
     * md5Util step.
     */
    public void updateGesturePwd(UpdateGesturePwdRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + updateGesturePwdPath, requestParams, new UpdateGesturePwdCallback(BaseDao.class, callback));
    }

    /**
     * CheckLoginPwdRequest stores the md5Util.md5 value in loginPwd. Despite the field name, the
     * text passed in is not kept in the request.
     */
    public void checkLoginPwd(CheckLoginPwdRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + checkLoginPwdPath, requestParams, new CheckLoginPwdCallback(BaseDao.class, callback));
    }

    /**
     * Sends only the deviceToken supplied to FillDeviceTokenRequest, under a path that sits beside
     * the other open/ paths.
     */
    public void fillDeviceToken(FillDeviceTokenRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + fillDeviceTokenPath, requestParams, new FillDeviceTokenCallback(BaseDao.class, callback));
    }

    /**
     * Takes the empty RegisterRewardRuleRequest, while getRegistReward takes RewardRuleRequest,
     * which carries a ruleId. The two type names are close, so check which one a caller builds.
     */
    public void getRewardRuleInfo(RegisterRewardRuleRequest requestParams, ResultCallback<RegisterRewardRuleInfoResultDao> callback) {
        HttpUtil.postAsync(baseUrl + rewardRuleInfoPath, requestParams, new RewardRuleCallback(RegisterRewardRuleInfoResultDao.class, callback));
    }

    /**
     * The reply is BaseDao. The rule to claim is named only by the ruleId string in
     * RewardRuleRequest.
     */
    public void getRegistReward(RewardRuleRequest requestParams, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + registRewardPath, requestParams, new RegistRewardCallback(BaseDao.class, callback));
    }

    /**
     * SignInRequest is empty, and the reply is typed as SignInInfoDao.
     */
    public void userSign(SignInRequest requestParams, ResultCallback<SignInInfoDao> callback) {
        HttpUtil.postAsync(baseUrl + userSignPath, requestParams, new SignInCallback(SignInInfoDao.class, callback));
    }


    /**
     * Adds nothing to TypedResultAdapter except fixing its type to GetCaptchaDao. The callback
     * parameter is a raw ResultCallback, so the compiler does not check that it matches that type.
     */
    private class GetCaptchaCallback extends TypedResultAdapter<GetCaptchaDao> {

        private GetCaptchaCallback(Class<GetCaptchaDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Each constant's name is also the exact string the two captcha request constructors store as
     * type. Their switches spell the strings out by hand, so a constant added here needs a
     * matching case in both GetCaptchaRequest and ValidateCaptchaRequest, or type stays null for
     * it.
     */
    public enum CaptchaType {
        REGISTER,
        FUNDPWDCHANGE,
        PAY,
        LOGINPWDCHANGE,
        PWDFIND,
        LOGIN,
        PAY_BY_ADDR_TOKEN,
        SAFEVERIFY,
        BIND
    }

    /**
     * Its fields are package-private and written only by the constructors. prefix starts as an
     * empty string, and only the four-argument constructor changes it.
     */
    public static class GetCaptchaRequest extends RequestParams {

        @ProtoParam(name = "prefix")
        String prefix = "";
        @ProtoParam(name = "phone")
        String phone;
        @ProtoParam(name = "requestId")
        String requestId;
        @ProtoParam(name = "type")
        String type;

        /**
         * Maps the enum to its string through the switch. With all nine constants listed, the
         * result equals the constant's name; for example, LOGIN gives "LOGIN". A null type makes
         * the switch throw NullPointerException, so no request object is returned.
         */
        public GetCaptchaRequest(String phone, CaptchaType type, String requestId) {
            this.phone = phone;
            this.requestId = requestId;
            switch (type) {
                case REGISTER:
                    this.type = "REGISTER";
                    break;
                case FUNDPWDCHANGE:
                    this.type = "FUNDPWDCHANGE";
                    break;
                case PAY:
                    this.type = "PAY";
                    break;
                case LOGINPWDCHANGE:
                    this.type = "LOGINPWDCHANGE";
                    break;
                case PWDFIND:
                    this.type = "PWDFIND";
                    break;
                case LOGIN:
                    this.type = "LOGIN";
                    break;
                case PAY_BY_ADDR_TOKEN:
                    this.type = "PAY_BY_ADDR_TOKEN";
                    break;
                case SAFEVERIFY:
                    this.type = "SAFEVERIFY";
                    break;
                case BIND:
                    this.type = "BIND";
                    break;
            }
        }

        /**
         * Runs the three-argument constructor first and then overwrites prefix. The argument order
         * here is phone, prefix, type, requestId, unlike ValidateCaptchaRequest, which places
         * prefix after phone at the end.
         */
        public GetCaptchaRequest(String phone, String prefix, CaptchaType type, String requestId) {
            this(phone, type, requestId);
            this.prefix = prefix;
        }
    }

    /**
     * prefix and shopPhone default to empty strings and are changed only by the four- and
     * five-argument constructors.
     */
    public static class ValidateCaptchaRequest extends RequestParams {

        @ProtoParam(name = "prefix")
        String prefix = "";
        @ProtoParam(name = "shopPhone")
        String shopPhone = "";
        @ProtoParam(name = "captcha")
        String captcha;
        @ProtoParam(name = "type")
        String type;
        @ProtoParam(name = "phone")
        String phone;

        /**
         * Uses the same enum-to-string switch as GetCaptchaRequest. phone is assigned only after
         * the switch, so a null type throws before phone is set.
         */
        public ValidateCaptchaRequest(String captcha, CaptchaType type, String phone) {
            this.captcha = captcha;
            switch (type) {
                case REGISTER:
                    this.type = "REGISTER";
                    break;
                case FUNDPWDCHANGE:
                    this.type = "FUNDPWDCHANGE";
                    break;
                case PAY:
                    this.type = "PAY";
                    break;
                case LOGINPWDCHANGE:
                    this.type = "LOGINPWDCHANGE";
                    break;
                case PWDFIND:
                    this.type = "PWDFIND";
                    break;
                case LOGIN:
                    this.type = "LOGIN";
                    break;
                case PAY_BY_ADDR_TOKEN:
                    this.type = "PAY_BY_ADDR_TOKEN";
                    break;
                case SAFEVERIFY:
                    this.type = "SAFEVERIFY";
                    break;
                case BIND:
                    this.type = "BIND";
                    break;
            }
            this.phone = phone;
        }

        /**
         * Delegates first, then replaces the empty default prefix. Passing null here stores null
         * rather than an empty string.
         */
        public ValidateCaptchaRequest(String captcha, CaptchaType type, String phone, String prefix) {
            this(captcha, type, phone);
            this.prefix = prefix;
        }

        /**
         * Calls the three-argument form directly rather than the four-argument one, then sets
         * prefix and shopPhone itself.
         */
        public ValidateCaptchaRequest(String captcha, CaptchaType type, String phone, String prefix, String shopPhone) {
            this(captcha, type, phone);
            this.prefix = prefix;
            this.shopPhone = shopPhone;
        }
    }

    /**
     * phone and code are stored as given. There is no md5Util step and no prefix field.
     */
    public static class ValidateMsgCodeRequest extends RequestParams {

        @ProtoParam(name = "phone")
        String phone;
        @ProtoParam(name = "code")
        String code;

        public ValidateMsgCodeRequest(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

    }

    /**
     * Carries three password-derived fields, each produced by md5Util.md5 in the constructor.
     */
    public static class RegisterRequest extends RequestParams {

        @ProtoParam(name = "prefix")
        String prefix = "";
        @ProtoParam(name = "phone")
        String phone;
        @ProtoParam(name = "captcha")
        String captcha;
        /**
         * The annotation names loginMd5pwd, payMd5pwd and payMd5pwd2 differ in case from the Java
         * field names. The annotation string and the field name are independent, so renaming one
         * does not change the other.
         */
        @ProtoParam(name = "loginMd5pwd")
        String loginMd5Pwd;
        @ProtoParam(name = "payMd5pwd")
        String payMd5Pwd;
        @ProtoParam(name = "agree")
        String agree;
        @ProtoParam(name = "payMd5pwd2")
        String payMd5Pwd2;
        @ProtoParam(name = "deviceToken")
        String deviceToken;
        @ProtoParam(name = "nickName")
        String nickName;
        @ProtoParam(name = "inviteCode")
        String inviteCode;

        /**
         * Takes ten String parameters in a fixed order that is easy to misplace: phone, captcha,
         * loginPwd, payPwd, agree, payPwd2, deviceToken, prefix, nickName, inviteCode. loginPwd,
         * payPwd and payPwd2 each go through their own md5Util.md5 call. prefix is set from the
         * argument and replaces the empty default even when null is passed.
         */
        public RegisterRequest(String phone, String captcha, String loginPwd, String payPwd, String agree, String payPwd2, String deviceToken, String prefix, String nickName, String inviteCode) {
            this.phone = phone;
            this.captcha = captcha;
            this.loginMd5Pwd = md5Util.md5(loginPwd);
            this.payMd5Pwd = md5Util.md5(payPwd);
            this.agree = agree;
            this.payMd5Pwd2 = md5Util.md5(payPwd2);
            this.deviceToken = deviceToken;
            this.prefix = prefix;
            this.nickName = nickName;
            this.inviteCode = inviteCode;
        }
    }

    /**
     * The annotation name loginMd5pwd differs in case from the field loginMd5Pwd.
     */
    public static class UserLoginRequest extends RequestParams {

        @ProtoParam(name = "phone")
        String phone;
        @ProtoParam(name = "loginMd5pwd")
        String loginMd5Pwd;
        @ProtoParam(name = "requestId")
        String requestId;
        @ProtoParam(name = "deviceToken")
        String deviceToken;

        /**
         * Only the password is transformed. phone, requestId and deviceToken are stored exactly as
         * passed.
         */
        public UserLoginRequest(String phone, String loginPwd, String requestId, String deviceToken) {
            this.phone = phone;
            this.loginMd5Pwd = md5Util.md5(loginPwd);
            this.requestId = requestId;
            this.deviceToken = deviceToken;
        }
    }

    /**
     * Stores oldPwd exactly as given, with no md5Util call, unlike ChangeLoginPwdRequest and
     * CheckLoginPwdRequest. Any transformation the endpoint expects has to be done by the caller.
     */
    public static class CheckOldPwdRequest extends RequestParams {

        @ProtoParam(name = "oldpwd")
        String oldPwd;
        @ProtoParam(name = "token")
        String token;

        public CheckOldPwdRequest(String oldPwd, String token) {
            this.oldPwd = oldPwd;
            this.token = token;
        }
    }

    public static class ChangeLoginPwdRequest extends RequestParams {

        @ProtoParam(name = "newMd5Pwd")
        String newMd5Pwd;
        @ProtoParam(name = "confirmMd5Pwd")
        String confirmMd5Pwd;
        @ProtoParam(name = "token")
        String token;

        /**
         * newPwd and confirmPwd are each run through md5Util.md5. No comparison between them
         * happens in this class.
         */
        public ChangeLoginPwdRequest(String newPwd, String confirmPwd, String token) {
            this.newMd5Pwd = md5Util.md5(newPwd);
            this.confirmMd5Pwd = md5Util.md5(confirmPwd);
            this.token = token;
        }
    }

    public static class ChangeFundPwdRequest extends RequestParams {

        @ProtoParam(name = "captcha")
        String captcha;
        @ProtoParam(name = "newMd5Pwd")
        String newMd5Pwd;
        @ProtoParam(name = "confirmMd5Pwd")
        String confirmMd5Pwd;

        /**
         * Makes the same two md5Util.md5 calls as ChangeLoginPwdRequest, but a captcha takes the
         * place of the token. Nothing here checks that the two passwords match.
         */
        public ChangeFundPwdRequest(String captcha, String newPwd, String confirmPwd) {
            this.captcha = captcha;
            this.newMd5Pwd = md5Util.md5(newPwd);
            this.confirmMd5Pwd = md5Util.md5(confirmPwd);
        }
    }

    public static class FindPwdRequest extends RequestParams {

        @ProtoParam(name = "phone")
        String phone;
        @ProtoParam(name = "captcha")
        String captcha;
        @ProtoParam(name = "newMd5Pwd")
        String newMd5Pwd;
        @ProtoParam(name = "confirmMd5Pwd")
        String confirmMd5Pwd;

        /**
         * phone and captcha are kept as given, and the new password pair is stored only as
         * md5Util.md5 values.
         */
        public FindPwdRequest(String phone, String captcha, String newPwd, String confirmPwd) {
            this.phone = phone;
            this.captcha = captcha;
            this.newMd5Pwd = md5Util.md5(newPwd);
            this.confirmMd5Pwd = md5Util.md5(confirmPwd);
        }
    }

    /**
     * Carries only the token given to the constructor.
     */
    public static class RegistCoinRequest extends RequestParams {

        @ProtoParam(name = "token")
        String token;

        public RegistCoinRequest(String token) {
            this.token = token;
        }
    }

    /**
     * Same single-token shape as RegistCoinRequest.
     */
    public static class LogoutRequest extends RequestParams {

        @ProtoParam(name = "token")
        String token;

        public LogoutRequest(String token) {
            this.token = token;
        }
    }

    /**
     * realName and cardNo are stored as given, with no md5Util step.
     */
    public static class UpdateRealInfoRequest extends RequestParams {

        @ProtoParam(name = "realName")
        String realName;
        @ProtoParam(name = "cardNo")
        String cardNo;

        public UpdateRealInfoRequest(String realName, String cardNo) {
            this.realName = realName;
            this.cardNo = cardNo;
        }

    }

    /**
     * Adds no fields to RequestParams. getUserInfo and getH5Info both accept it.
     */
    public static class UserInfoRequest extends RequestParams {

    }

    /**
     * The invite code is stored unchanged.
     */
    public static class SetInviteCodeRequest extends RequestParams {

        @ProtoParam(name = "inviteCode")
        String inviteCode;

        public SetInviteCodeRequest(String inviteCode) {
            this.inviteCode = inviteCode;
        }

    }

    /**
     * Both values are URL strings stored as given. This class does not upload anything.
     */
    public static class CheckCardImgRequest extends RequestParams {

        @ProtoParam(name = "cardFrontUrl")
        String cardFrontUrl;
        @ProtoParam(name = "cardBackUrl")
        String cardBackUrl;

        public CheckCardImgRequest(String cardFrontUrl, String cardBackUrl) {
            this.cardFrontUrl = cardFrontUrl;
            this.cardBackUrl = cardBackUrl;
        }
    }

    /**
     * The annotation name imgurl differs in case from the field imgUrl.
     */
    public static class UpdateSeniorImgRequest extends RequestParams {

        @ProtoParam(name = "imgurl")
        String imgUrl;

        public UpdateSeniorImgRequest(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * This class and the other empty request classes below add no fields. Each one still gives its
     * endpoint method a distinct parameter type.
     */
    public static class TreasureListRequest extends RequestParams {

    }

    public static class TodayStartAbilityRequest extends  RequestParams {

    }

    public static class TodayTreasureRequest extends RequestParams {

    }

    /**
     * The annotation name matches the field name recdId exactly.
     */
    public static class TakeTreasureRequest extends RequestParams {

        @ProtoParam(name = "recdId")
        String recdId;

        public TakeTreasureRequest(String recdId) {
            this.recdId = recdId;
        }
    }

    public static class IdentityAuthRewardRequest extends RequestParams {

    }

    /**
     * Both paging values are Strings rather than numbers.
     */
    public static class InviteProfitListRequest extends RequestParams {

        @ProtoParam(name = "pageNum")
        String pageNum;
        @ProtoParam(name = "pageSize")
        String pageSize;

        public InviteProfitListRequest(String pageNum, String pageSize) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }

    public static class AddCompPowerRequest extends RequestParams {

    }

    public static class CheckMiningRequest extends RequestParams {

    }

    public static class ConnectionInfoRequest extends RequestParams {

    }

    /**
     * Same single-field shape as CheckNickNameRequest.
     */
    public static class SetNickNameRequest extends RequestParams {

        @ProtoParam(name = "nickName")
        String nickName;

        public SetNickNameRequest(String nickName) {
            this.nickName = nickName;
        }
    }

    public static class CheckNickNameRequest extends RequestParams {

        @ProtoParam(name = "nickName")
        String nickName;

        public CheckNickNameRequest(String nickName) {
            this.nickName = nickName;
        }

    }

    public static class CreateNickNameRequest extends RequestParams {

    }

    public static class GetGesturePwdRequest extends RequestParams {

    }

    /**
     * Both gesture values are stored as given, with no md5Util call.
     */
    public static class UpdateGesturePwdRequest extends RequestParams {
        @ProtoParam(name = "gesturePwd")
        String gesturePwd;
        @ProtoParam(name = "oldGesturePwd")
        String oldGesturePwd;

        public UpdateGesturePwdRequest(String gesturePwd, String oldGesturePwd) {
            this.gesturePwd = gesturePwd;
            this.oldGesturePwd = oldGesturePwd;
        }
    }

    /**
     * loginPwd holds the md5Util.md5 result, while type is stored unchanged.
     */
    public static class CheckLoginPwdRequest extends RequestParams {

        @ProtoParam(name = "loginPwd")
        String loginPwd;
        @ProtoParam(name = "type")
        String type;

        public CheckLoginPwdRequest(String loginPwd, String type) {
            this.loginPwd = md5Util.md5(loginPwd);
            this.type = type;
        }

    }

    /**
     * Holds only the deviceToken string.
     */
    public static class FillDeviceTokenRequest extends RequestParams {
        @ProtoParam(name = "deviceToken")
        String deviceToken;

        public FillDeviceTokenRequest(String deviceToken) {
            this.deviceToken = deviceToken;
        }
    }

    public static class RegisterRewardRuleRequest extends RequestParams {

    }

    /**
     * Used by getRegistReward, not by getRewardRuleInfo.
     */
    public static class RewardRuleRequest extends RequestParams {

        @ProtoParam(name = "ruleId")
        String ruleId;

        public RewardRuleRequest(String ruleId) {
            this.ruleId = ruleId;
        }
    }

    public static class SignInRequest extends RequestParams {

    }

    /**
     * Like the other private adapters below, it only passes a class token and the callback to its
     * superclass. Because it is a non-static inner class, each instance also holds a reference to
     * the enclosing WalletApi.
     */
    private class H5InfoCallback extends TypedResultAdapter<H5InfoDao> {

        private H5InfoCallback(Class<H5InfoDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class H5InfoV2Callback extends TypedResultAdapter<H5InfoV2Dao> {

        private H5InfoV2Callback(Class<H5InfoV2Dao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Used by both getUserInfo and getAppAccountInfo.
     */
    private class UserInfoCallback extends TypedResultAdapter<UserInfoWholeDao> {

        private UserInfoCallback(Class<UserInfoWholeDao>clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class RegisterCallback extends TypedResultAdapter<RegisterDao> {

        private RegisterCallback(Class<RegisterDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class ValidateCaptchaCallback extends TypedResultAdapter<BaseDao> {

        private ValidateCaptchaCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Extends GenericResultAdapter, whose constructor here takes only the callback, so no
     * UserLoginDao class token is passed. Both validateMsgCode and userLogin use it.
     */
    private class UserLoginCallback extends GenericResultAdapter<UserLoginDao> {

        private UserLoginCallback(ResultCallback callback) {
            super(callback);
        }
    }

    /**
     * Also a GenericResultAdapter typed to UserLoginDao, with no class token.
     */
    private class CheckOldPwdCallback extends GenericResultAdapter<UserLoginDao> {

        private CheckOldPwdCallback(ResultCallback callback) {
            super(callback);
        }
    }

    private class ChangeLoginPwdCallback extends  TypedResultAdapter<BaseDao> {

        private ChangeLoginPwdCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class ChangeFundPwdCallback extends  TypedResultAdapter<BaseDao> {

        private ChangeFundPwdCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class FindPwdCallback extends  TypedResultAdapter<BaseDao> {

        private FindPwdCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class RegistCoinCallback extends  TypedResultAdapter<BaseDao> {

        private RegistCoinCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class LogoutCallback extends  TypedResultAdapter<BaseDao> {

        private LogoutCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class UpdateRealInfoCallback extends  TypedResultAdapter<BaseDao> {

        private UpdateRealInfoCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Shared by checkCardImg and setInviteCode.
     */
    private class CardOrInviteCodeCallback extends TypedResultAdapter<BaseDao> {

        private CardOrInviteCodeCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class UpdateSeniorImgCallback extends TypedResultAdapter<BaseDao> {

        private UpdateSeniorImgCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }

    }

    private class TreasureListCallback extends TypedResultAdapter<TreasureListDao> {

        private TreasureListCallback(Class<TreasureListDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class TodayStartAbilityCallback extends TypedResultAdapter<TodayStartAbilityDao> {

        private TodayStartAbilityCallback(Class<TodayStartAbilityDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class TodayTreasureCallback extends TypedResultAdapter<TodayTreasureAbilityDao> {

        private TodayTreasureCallback(Class<TodayTreasureAbilityDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class TakeTreasureCallback extends TypedResultAdapter<TakeTreasureDao> {

        private TakeTreasureCallback(Class<TakeTreasureDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Fixed to TakeTreasureDao, the same type TakeTreasureCallback uses.
     */
    private class IdentityAuthRewardCallback extends TypedResultAdapter<TakeTreasureDao> {

        private IdentityAuthRewardCallback(Class<TakeTreasureDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class InviteProfitListCallback extends TypedResultAdapter<InviteProfitListDao> {

        private InviteProfitListCallback(Class<InviteProfitListDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class AddCompPowerCallback extends TypedResultAdapter<BaseDao> {

        private AddCompPowerCallback(Class<BaseDao> clz,  ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class CheckMiningCallback extends TypedResultAdapter<BaseDao> {

        private CheckMiningCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class ConnectionInfoCallback extends TypedResultAdapter<ConnectionInfoDao> {

        private ConnectionInfoCallback(Class<ConnectionInfoDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class SetNickNameCallback extends TypedResultAdapter<BaseDao> {

        private SetNickNameCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class CheckNickNameCallback extends TypedResultAdapter<CheckNickNameDao> {

        private CheckNickNameCallback(Class<CheckNickNameDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class CreateNickNameCallback extends TypedResultAdapter<CreateNickNameDao> {

        private CreateNickNameCallback(Class<CreateNickNameDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class GetGesturePwdCallback extends TypedResultAdapter<GesturePwdDao> {

        private GetGesturePwdCallback(Class<GesturePwdDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class UpdateGesturePwdCallback extends TypedResultAdapter<BaseDao> {

        private UpdateGesturePwdCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class CheckLoginPwdCallback extends TypedResultAdapter<BaseDao> {

        private CheckLoginPwdCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class FillDeviceTokenCallback extends TypedResultAdapter<BaseDao> {

        private FillDeviceTokenCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Typed to RegisterRewardRuleInfoResultDao. It is used only by getRewardRuleInfo.
     */
    private class RewardRuleCallback extends TypedResultAdapter<RegisterRewardRuleInfoResultDao> {

        private RewardRuleCallback(Class<RegisterRewardRuleInfoResultDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    private class RegistRewardCallback extends TypedResultAdapter<BaseDao> {

        private RegistRewardCallback(Class<BaseDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

    /**
     * Typed to SignInInfoDao. It is used only by userSign.
     */
    private class SignInCallback extends TypedResultAdapter<SignInInfoDao> {

        private SignInCallback(Class<SignInInfoDao> clz, ResultCallback callback) {
            super(clz, callback);
        }
    }

}
