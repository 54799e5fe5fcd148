/*
 * Collects the string keys under which values are stored and looked up, such as intent extras. A
 * sender and a receiver that both use the same constant always agree on the exact text. Keys for
 * mall, gesture-password and SDK-payment data sit in the nested classes MallExtras,
 * GesturePwdExtras and SdkPayExtras. These are inner, non-static classes, but their members are
 * compile-time constants, so they are read through the class name without any instance. The key
 * text mixes snake_case, camelCase and upper case, and emptyKey, emptyStringKey and
 * emptyStringValueKey all hold the empty string. Changing a key's text means a value stored or
 * sent under the old text is no longer found under the new one.
 */
package com.belveria.wallet.utils.constant;

/**
 * 传输数据的键类
 **/
@SuppressWarnings("unused")
public class ExtraKeys {

    /**
     * 实名认证不通过原因key
     */
    public static final String validationRejectionReasonKey = "validation_rejection_reason";

    /**
     * 选择币种key
     */
    public static final String currencySelectKey = "currency_select";

    /**
     * 交易记录数据对象key
     */
    public static final String tradeHistoryInfoKey = "trade_history_info";


    /**
     * 空的key
     */
    public static final String emptyKey = "";

    /**
     * 关闭按钮key
     */
    public static final String showCloseBtnKey = "show_close_btn";

    /**
     * 分享按钮key
     */
    public static final String showShareBtnKey = "show_share_btn";

    /**
     * 记录id key
     */
    public static final String recdIdKey = "recdId";

    /**
     * 币种余额key
     */
    public static final String coinBalanceKey = "coinBalance";


    /**
     * List counterpart of coinBalanceKey; the two differ only by the "_list" suffix, as
     * coinBalanceSimpleKey and coinBalanceSimpleListKey do. The putting side and the reading side
     * must pick the same one. For example, a value put under coinBalanceListKey and read under
     * coinBalanceKey comes back as the Bundle's default, because lookups match the exact key text.
     */
    public static final String coinBalanceListKey = "coinBalance_list";

    /**
     * 选择位置key
     */
    public static final String selectPositionKey = "select_position";

    /**
     * 单个币种余额key
     */
    public static final String coinBalanceSimpleKey = "coinBalance_simple";

    /**
     * 红包规则key
     */
    public static final String redPacketRuleKey = "red_packet_rule";

    /**
     * 单个币种余额列表key
     */
    public static final String coinBalanceSimpleListKey = "coinBalance_simple_list";

    /**
     * 国家/区域码key
     */
    public static final String countryRegionCodeKey = "country_region_code";

    /**
     * 位置key
     */
    public static final String positionKey = "position";

    /**
     * 币种名字key
     */
    public static final String coinNameKey = "coin_name";

    /**
     * 支付币种单位key
     */
    public static final String payCoinUnitKey = "pay_coin_unit";

    /**
     * 币种名字key(备用)
     */
    public static final String coinNameAltKey = "coinName";

    /**
     * 移到后台的key
     */
    public static final String moveToBackKey = "move_to_back";


    /**
     * 关闭当前页面的key
     */
    public static final String finishCurrentPageKey = "finish_current_page";

    /**
     * 邀请好友的页面标识key
     */
    public static final String inviteFriendTagKey = "invite_friend_tag";

    /**
     * 页码key
     */
    public static final String pageTurnNumKey = "page_turn_num";


    /**
     * 币种地址key
     */
    public static final String coinAddressKey = "COIN_ADDRESS";

    /**
     * 用户信息DAO key
     */
    public static final String userInfoWholeDaoKey = "user_info_whole_dao";

    /**
     * 地址页面标识key
     */
    public static final String moneyAddressPageTagKey = "money_address_page_tag";

    /**
     * 是否首次显示默认介绍页的key
     */
    public static final String firstShowDefaultIntroPageKey = "first_show_default_intro_page";

    /**
     * html key
     */
    public static final String htmlKey = "html";


    /**
     * 相册key
     */
    public static final String photoAlbumKey = "photo_album";

    /**
     * 实名认证的页面key
     */
    public static final String fromAuthenPageKey = "from_authen_page";

    /**
     * 来自实名认证页面并自动登录key
     */
    public static final String fromAuthenPageAutoLoginKey = "from_authen_page_and_auto_login";


    /**
     * 从sdk页面进入其它页面或者进入其它页面重新跳转回sdk
     */
    public static final String fromSdkPageKey = "from_sdk_page";

    /**
     * 进入sdk充值页面
     */
    public static final String fromSdkPayPageKey = "from_sdk_pay_page";

    /**
     * 进入登录页面
     */
    public static final String fromLoginPageKey = "from_login_page";


    /**
     * 是否通过实名认证的Key
     */
    public static final String isAuthenKey = "is_authen";

    /**
     * 是否是从SDK支付页面进入的key
     */
    public static final String isFromSdkPayPageKey = "is_from_sdk_pay_page";


    /**
     * 免责声明前缀
     */
    public static final String disclaimerPrefixKey = "prefix_disclaimer_";

    /**
     * 地址集合key
     */
    public static final String addressSetKey = "address_set";

    /**
     *地址信息key
     */
    public static final String addressInfoKey = "address_info";

    /**
     *地址详情合并key
     */
    public static final String addressInfoCombineKey = "address_info_combine";

    /**
     *NoteKey
     */
    public static final String noteKey = "NOTE";

    /**
     * Google验证的操作key
     */
    public static final String googleValidationOpKey = "google_validation_op";

    /**
     * 应用来源类型
     */
    public static final String appTypeKey = "app_type";

    /**
     *从哪里添加地址的key
     */
    public static final String addAddressTagKey = "add_address_tag";

    /**
     *Type
     */
    public static final String typeKey = "type";

    /**
     *币种id
     */
    public static final String coinIdKey = "coin_id";

    /**
     *选择支付币种id
     */
    public static final String payCoinIdKey = "pay_coin_id";

    /**
     * 是否关闭登录页面
     */
    public static final String finishLoginPageKey = "finish_login_page";

    /**
     * 用户名Key
     */
    public static final String userNameKey = "user_name";

    /**
     * Like the other keys, this is only a lookup name, so the code that stores the entry and the
     * code that reads it must both use this constant.
     */
    public static final String flushOrderInfoEntityKey = "flush_order_info_entity";

    /**
     * Redelivery Amount
     */
    public static final String redeliveryAmountKey = "redelivery_amount";

    /**
     * 理财项目列表
     */
    public static final String financialProListKey = "financial_pro_list";

    /**
     * 项目名称
     */
    public static final String projectNameKey = "project_name";

    /**
     * 币种名称主题Key
     */
    public static final String coinNameSubjectKey = "coin_name_subject";

    /**
     * 是否需要重新加载key
     */
    public static final String needReloadKey = "need_reload";

    /**
     *用户昵称
     */
    public static final String nickNameKey = "nick_name";

    /**
     * 手势密码值
     */
    public static final String gesturePwdKey = "gesture_pwd";

    /**
     * 需要获取手势密码
     */
    public static final String needFetchGesturePwdKey = "need_fetch_gesture_pwd";

    /**
     * 手势密码验证类型
     */
    public static final String gestureValidationTypeKey = "gesture_validation_type";

    /**
     * 是否需要重设手势密码
     */
    public static final String resetGesturePwdKey = "reset_gesture_pwd";

    /**
     * 手势密码验证未通过退出应用
     */
    public static final String validateFailAndExitKey = "validate_fail_and_exit";

    /**
     * 交易类型列表
     */
    public static final String tradeTypeListKey = "trade_type_list";

    /**
     *最新公告key
     */
    public static final String publicNoticeKey = "public_notice";

    /**
     *当前语言key
     */
    public static final String localeLanguageKey = "locale_language";

    /**
     *空字符串key
     */
    public static final String emptyStringKey = "";

    /**
     * 设备号key
     */
    public static final String deviceTokenKey = "device_token";

    /**
     * 未读消息数量key
     */
    public static final String unreadNoticeNumKey = "unread_notice_num";

    /**
     * 需要询问是否更新key
     */
    public static final String needAskNewVersionAutoKey = "need_ask_new_version_auto";

    /**
     * 不再提醒开启系统通知
     */
    public static final String noReminderNotificationAuthorityAskKey = "no_reminder_of_notification_authority_ask";

    /**
     * 账户资产是否可见
     */
    public static final String isAssetsVisibleKey = "is_assets_visible";

    /**
     * 需要更新未读消息
     */
    public static final String needUpdateUnreadNoticeNumViewKey = "need_update_unread_notice_num_view";

    /**
     * 上一次引导页检查的版本key
     */
    public static final String lastGuidePageCheckedVersionNameKey = "last_guide_page_checked_version_name";

    /**
     * 详情key
     */
    public static final String detailsKey = "details";

    /**
     * 是否使用上海的接口请求
     */
    public static final String chooseShanghaiApiKey = "choose_shanghai_api";

    /**
     * 需要登录key
     */
    public static final String needLoginKey = "need_login";

    /**
     * 空字符串值key
     */
    public static final String emptyStringValueKey = "";

    /**
     * 金额key
     */
    public static final String amountKey = "amount";

    /**
     * 内容key
     */
    public static final String contentKey = "content";

    /**
     * 红包分享内容key
     */
    public static final String redPacketShareDataKey = "red_packet_share_data";

    /**
     * 扫一扫二维码值key
     */
    public static final String scanQrcodeKey = "scan_qrcode";

    /**
     * 闪屏页图片地址key
     */
    public static final String splashPicUrlKey = "sp_splash_pic_url";

    /**
     * 闪屏页跳转地址key
     */
    public static final String splashJumpUrlKey = "sp_splash_jump_url";

    /**
     * 最后一次 计算完成的日期key
     */
    public static final String lastCountAbilityDateKey = "last_count_ability_date";

    /**
     * 最后一次 计算完成的时间key
     */
    public static final String lastCountAbilityTimeKey = "last_count_ability_time";

    /**
     * 计算次数key
     */
    public static final String countAbilityCountKey = "count_ability_count";

    /**
     * 区域结果key
     */
    public static final String regionResultKey = "region_result";

    /**
     * 短信校验通过key
     */
    public static final String checkMsgOkKey = "check_msg_ok";

    /**
     * 更新登录密码key
     */
    public static final String updateLoginPassKey = "update_login_pass";

    /**
     * The field name leaves out the "is_" prefix that the key text carries, so a search for the
     * stored text will not match the field name. tokenKey below is a separate key, "token".
     */
    public static final String tokenValidateKey = "is_token_validate";

    /**
     * 手机号key
     */
    public static final String phoneKey = "phone";

    /**
     * sim/iccid key
     */
    public static final String simIccidKey = "sim_iccid";

    /**
     * token key
     */
    public static final String tokenKey = "token";

    /**
     * uuid key
     */
    public static final String uuidKey = "uuid";

    /**
     * 支付方式key
     */
    public static final String payTypeKey = "pay_type";

    /**
     * url key
     */
    public static final String urlKey = "url";

    /**
     * Jump Url
     */
    public static final String jumpUrlKey = "jumpUrl";

    /**
     * 是否强制刷新首页
     */
    public static final String forceHomeRefreshKey = "force_home_refresh";

    /**
     * 标识该intent是来自于第三方APP
     */
    public static final String thirdAppKey = "third_app";

    /**
     * 标题key
     */
    public static final String titleKey = "title";

    /**
     * 第三方应用程序包名
     */
    public static final String thirdPackageNameKey = "third_package_name";

    /**
     * 下载url key
     */
    public static final String downloadUrlKey = "download_url";

    /**
     * 强制登出key
     */
    public static final String forceLogoutKey = "force_logout";

    /**
     * 手动登出key
     */
    public static final String manualLogoutKey = "manual_logout";

    /**
     * 版本号 key
     */
    public static final String appVersionCodeKey = "app_version_code";

    /**
     * 版本名称key
     */
    public static final String appVersionNameKey = "app_version_name";

    /**
     * 日期时间key
     */
    public static final String datetimeKey = "datetime";

    /**
     * 请求ID key
     */
    public static final String requestIdKey = "request_id";

    /**
     * 忽略的版本号key
     */
    public static final String ignoreAppVersionKey = "ignore_app_version";

    /**
     * 需要更新key
     */
    public static final String needUpgradeKey = "need_upgrade";

    /**
     * 当前API地址 Key
     */
    public static final String currentApiAddressKey = "sp_current_api_address";


    /**
     * 商城 Key
     */
    public class MallExtras {

        /**
         * 标识跳转商城
         */
        public static final String mallTagKey = "mall_tag";

        /**
         * 来自商城key
         */
        public static final String fromMallKey = "from_mall";

        /**
         * 商城用户 i key
         */
        public static final String mallUserIdKey = "mall_user_i";

        /**
         * 商城用户 p key
         */
        public static final String mallUserPKey = "mall_user_p";
    }


    /**
     * 手势密码 Key
     */
    public class GesturePwdExtras {

        /**
         * 手势密码值
         */
        public static final String gesturePwdValueKey = "gesturePwd";

        /**
         * 手势密码错误等待时间
         */
        public static final String errorWaitTimeKey = "ErrorWaitTime";

        /**
         * 登录错误提示信息
         */
        public static final String loginErrorMsgKey = "loginErrorMsg";

        /**
         * 错误次数
         */
        public static final String errorCountKey = "errorCount";

        /**
         * 修改错误提示信息
         */
        public static final String modifyErrorMsgKey = "modifyErrorMsg";

        /**
         * 校验时间间隔
         */
        public static final String validateTimeSpaceKey = "validateTimeSpace";

        /**
         * 当前手势密码错误次数
         */
        public static final String curGesturePwdErrNumKey = "curGesturePwdErrNum";

        /**
         * 最后活动时间
         */
        public static final String lastActiveTimeKey = "lastActiveTime";

        /**
         * 最后一次手势密码错误时间
         */
        public static final String lastGesturePwdErrTimeKey = "lastGesturePwdErrTime";

        /**
         * User nickname key
         */
        public static final String nicknameKey = "nickname";
        
    }


    /**
     * SDK 支付key
     */
    public class SdkPayExtras {

        /**
         * sdk支付实体key
         */
        public static final String sdkPayEntityKey = "sdk_pay_entity";

        /**
         * sdk支付结果实体key
         */
        public static final String sdkPayResultEntityKey = "sdk_pay_result_entity";

        /**
         * scheme key
         */
        public static final String schemeKey = "scheme";

        /**
         * t_token key
         */
        public static final String tTokenKey = "t_token";

    }


}
