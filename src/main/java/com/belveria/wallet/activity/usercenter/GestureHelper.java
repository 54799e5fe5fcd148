/*
 * Keeps the gesture-password state on the device: the stored pattern, the limits (error count,
 * wait time, error messages, validation interval), the nickname, and a running failure counter
 * with its timestamp. Saving and loading a whole entity go straight to the "tokenew"
 * SharedPreferences. The single-value getters and counter updates go through SpUtil. The
 * validation screen calls resetErrorCountIfExpired on entry, then increaseGesturePwdErrNum
 * followed by isGesturePwdErrorLimitReached on each failed draw, and finally saveGesturePwdEntity
 * with the reset flag on success.
 */
package com.belveria.wallet.activity.usercenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.belveria.wallet.dao.GesturePwdDao;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

/**
 * 手势密码
 */

public class GestureHelper {
    private static final String logTag = "GestureHelper";

    /**
     * Merges the entity into "tokenew" and commits synchronously. Null strings and negative
     * numbers are skipped, so the previously stored value survives, and a blank nickname never
     * overwrites one. A null entity writes nothing from the entity. The entity's
     * curGesturePwdErrNum, lastGesturePwdErrTime and lastActiveTime are not written here; only
     * resetCurrentErrAndLastTime zeroes the first two.
     */
    public static void saveGesturePwdEntity(Context context, GesturePwdDao.GesturePwdResultEntity entity, boolean resetCurrentErrAndLastTime) {

        SharedPreferences.Editor e = context.getSharedPreferences("tokenew", Context.MODE_PRIVATE).edit();
        if (entity != null) {

            if (entity.gesturePwd != null) {
                e.putString("gesturePwd", entity.gesturePwd);
            }
            if (entity.ErrorWaitTime >= 0) {
                e.putLong("ErrorWaitTime", entity.ErrorWaitTime);
            }
            if (entity.loginErrorMsg != null) {
                e.putString("loginErrorMsg", entity.loginErrorMsg);
            }

            if (entity.errorCount >= 0) {
                e.putInt("errorCount", entity.errorCount);
            }
            if (entity.modifyErrorMsg != null) {
                e.putString("modifyErrorMsg", entity.modifyErrorMsg);
            }
            if (entity.validateTimeSpace >= 0) {
                e.putLong("validateTimeSpace", entity.validateTimeSpace);
            }

            if (StringUtils.isNotBlank(entity.nickName)) {
                e.putString("nickname", entity.nickName);
            }
        }

        if (resetCurrentErrAndLastTime) {
            LogUtils.d(logTag, "重置当前错误次数、之前错误时间");
            e.putInt("curGesturePwdErrNum", 0);
            e.putLong("lastGesturePwdErrTime", 0);
        }

        e.commit();
        LogUtils.d(logTag, "saveGesturePwdEntityToLocal 保存数据成功——>");
    }

    /**
     * Loads the current state, swaps in the new pattern and saves with the reset flag. A new or
     * cleared pattern (the activity passes "") therefore also zeroes the failure counter and last
     * failure time, while every other field is written back with its loaded value.
     */
    public static void saveGesturePwd(Context context, String gesturePwd) {
        GesturePwdDao.GesturePwdResultEntity entity = loadGesturePwdEntity(context);
        entity.gesturePwd = gesturePwd;
        entity.curGesturePwdErrNum = 0;
        entity.lastGesturePwdErrTime = 0;
        saveGesturePwdEntity(context, entity, true);
    }


    public static GesturePwdDao.GesturePwdResultEntity loadGesturePwdEntity(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tokenew", Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }
        // The inner entity class needs an enclosing GesturePwdDao instance, hence the throwaway
        // outer object; absent keys fall back to "" or 0.
        GesturePwdDao.GesturePwdResultEntity entity = new GesturePwdDao().new GesturePwdResultEntity();
        entity.gesturePwd = sp.getString("gesturePwd", "");
        entity.ErrorWaitTime = sp.getLong("ErrorWaitTime", 0);
        entity.loginErrorMsg = sp.getString("loginErrorMsg", "");
        entity.errorCount = sp.getInt("errorCount", 0);
        entity.modifyErrorMsg = sp.getString("modifyErrorMsg", "");
        entity.validateTimeSpace = sp.getLong("validateTimeSpace", 0);
        entity.curGesturePwdErrNum = sp.getInt("curGesturePwdErrNum", 0);
        entity.lastActiveTime = sp.getLong("lastActiveTime", 0);
        entity.lastGesturePwdErrTime = sp.getLong("lastGesturePwdErrTime", 0);
        entity.nickName = sp.getString("nickname", "");

        LogUtils.d(logTag, "saveGesturePwdEntityToLocal 获取数据成功——>");
        return entity;
    }


    /**
     * 判断是否需要手势验证
     */
    public static boolean needGesturePwdValidation(Context context) {
        // The result depends only on whether a non-blank pattern is stored; the interval and
        // last-active time are read just for the log line.
        LogUtils.d(logTag, "判断是否需要手势验证");
        String gesturePwd = getGesturePwd(context);
        long timeSpace = SpUtil.getLong2(context, "validateTimeSpace", 0l);
        long curTime = System.currentTimeMillis();
        long lastActiveTime = SpUtil.getLong2(context, "lastActiveTime", 0l);
        LogUtils.d(logTag, "gesturePwd——>" + StringUtils.isNotBlank(gesturePwd) + "  curTime——>" + curTime + "  lastActiveTime——>" + lastActiveTime
                + "   validateTimeSpace——>" + timeSpace);
        if (StringUtils.isNotBlank(gesturePwd)) {
            LogUtils.d(logTag, "需要");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新最近使用时间
     */
    public static void updateLastActiveTime(Context context) {
        SpUtil.saveLong(context, "lastActiveTime", System.currentTimeMillis());
    }

    /**
     * 距上次错误超过等待时间 则重置当前错误次数 否则不作处理
     */
    public static void resetErrorCountIfExpired(Context context) {
        // Example: last failure at 1000 ms, wait 30000 ms, now 40000 ms gives 39000 >= 30000, so
        // the counter is zeroed. With a wait of 0, any call at or after the last failure time
        // resets it.
        long curTime = System.currentTimeMillis();

        long lastGesturePwdErrTime = SpUtil.getLong2(context, "lastGesturePwdErrTime", 0l);
        long errWaitTime = SpUtil.getLong2(context, "ErrorWaitTime", 0l);

        // 如果最后操作时间 到至此的时间超过等待时间，就认为可以重置之前的错误次数
        if (curTime - lastGesturePwdErrTime >= errWaitTime) {
            LogUtils.d(logTag, "judgeNeedResetCurGestrueErrNumAndOp 需要重置之前错误次数");
            SpUtil.saveInt(context, "curGesturePwdErrNum", 0);
        }
    }

    public static String getGesturePwd(Context context) {
        return SpUtil.getString2(context, "gesturePwd", "");
    }

    public static String getLoginErrorMsg(Context context) {
        return SpUtil.getString2(context, "loginErrorMsg", "");
    }

    public static int getCurGesturePwdErrNum(Context context) {
        return SpUtil.getInt2(context, "curGesturePwdErrNum", 0);
    }

    public static String getNickName(Context context) {
        return SpUtil.getString2(context, "nickname", "");
    }

    public static void increaseGesturePwdErrNum(Context context) {
        int curGestureErrNum = SpUtil.getInt2(context, "curGesturePwdErrNum", 0);
        LogUtils.d(logTag, "addCurGestureErrNum curGestureErrNum——>" + curGestureErrNum);
        // Pre-increment stores the value read plus one, so 2 becomes 3.
        SpUtil.saveInt(context, "curGesturePwdErrNum", ++curGestureErrNum);
    }

    /**
     * 取出剩余错误次数
     */
    public static int getRemainingErrorCount(Context context) {
        // Example: errorCount 5 with 2 failures leaves 3. The result is not clamped and reaches 0
        // or less once the limit is met.
        int curGestureErrNum = getCurGesturePwdErrNum(context);
        int totalNum = SpUtil.getInt2(context, "errorCount", 0);
        LogUtils.d(logTag, "totalNum——>" + totalNum + "   curGestureErrNum——>" + curGestureErrNum);
        return totalNum - curGestureErrNum;
    }

    /**
     * 手势密码输入错误达到上限
     */
    public static boolean isGesturePwdErrorLimitReached(Context context) {
        // Every call also stamps the current time as the last failure, which starts the wait that
        // resetErrorCountIfExpired measures, so it is called right after a counted failure.
        int curGestureErrNum = SpUtil.getInt2(context, "curGesturePwdErrNum", 0);
        //保存上次错误记录
        SpUtil.saveLong(context, "lastGesturePwdErrTime", System.currentTimeMillis());
        int totalNum = SpUtil.getInt2(context, "errorCount", 0);
        // Example: errorCount 5 is reached on the fifth failure (5 >= 5). With no stored
        // errorCount, the default 0 makes any count reach the limit.
        return curGestureErrNum >= totalNum;
    }
}
