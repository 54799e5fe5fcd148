/*
 * Watches how long recent API requests took and reports when the backend looks slow. checkRequest
 * keeps the durations of the last maxRequestCount requests in a queue with their running sum. It
 * returns true once a full window's sum exceeds durationThreshold, and then starts over. Only
 * requests to the address saved under sp_current_api_address are counted, and checkRequest is
 * synchronized on the class.
 */
package com.belveria.wallet.utils.throttle;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ApiRateLimiter {
    private static final String TAG = "HttpRequestManager";
    /**
     * Holds request durations in milliseconds, not times of day, with the oldest at the head.
     * totalDuration is kept equal to their sum.
     */
    private static ConcurrentLinkedQueue<Long> requestTimestamps = new ConcurrentLinkedQueue<>();
    private static Long durationThreshold = 7000l;
    private static int maxRequestCount = 5;
    private static Long totalDuration = 0l;
    private static String currentApiAddress = "";

    private static void clearRecords() {
        totalDuration = 0l;
        if (requestTimestamps != null) {
            requestTimestamps.clear();
        }
    }

    /**
     * Example with the defaults of 5 and 7000: durations 1000, 1500, 2000, 1200 and 1000 fill the
     * window at 6700. A sixth call with 2000 drops the 1000 at the head, giving 7700, so the
     * method resets and returns true. While the window is filling no sum is checked, so those
     * calls return false.
     */
    public synchronized static boolean checkRequest(Long duration, String requestUrl) {
        // Setting either limit to 0 turns the check off, as does ProtoBase.switchEnvironment()
        // returning false.
        if (maxRequestCount == 0 || durationThreshold == 0 || !ProtoBase.switchEnvironment()) {
            return false;
        }
        if (BaseApplication.getAppContext() != null) {
            currentApiAddress = SpUtil.getString2(BaseApplication.getAppContext(), "sp_current_api_address", ProtoBase.baseUrl);
            //如果当前的接口地址和请求接口地址不匹配，不做统计
            if (StringUtils.isNotBlank(requestUrl) && !requestUrl.equals(currentApiAddress)) {
                return false;
            }
        }
        if (duration >= 30 * 1000) {//如果任务耗时超过30秒，丢弃本次任务消耗时长
            reset();
            return false;
        }
        if (requestTimestamps.size() < maxRequestCount) {
            if (requestTimestamps.add(duration)) {
                //往队列增加元素入队
                totalDuration += duration;
            }
        } else if (requestTimestamps.size() == maxRequestCount) {//如果达到最大设置请求次数，那么队头元素出队，队尾元素入队，比较总长度和设置的请求阈值
            Long timestamp = requestTimestamps.poll();//往队列取出元素出队
            totalDuration = totalDuration - timestamp + duration;
            requestTimestamps.add(duration);//往队列存储元素入队
            if (totalDuration > durationThreshold) {//当前总时长大于设置的总时长阈值，清空队列中保存的时间
                reset();
                return true;
            }
        } else {
            // Reached only when the queue holds more than maxRequestCount, for example after
            // setMaxRequestCount lowers the limit. The window is then cleared rather than trimmed.
            clearRecords();
        }
        return false;
    }

    public static void reset() {
        clearRecords();
    }

    /**
     * Swaps between BASE_URLS[0] and BASE_URLS[1]. Any other stored address leaves
     * currentApiAddress as it was, and that value is still persisted.
     */
    private static void switchApiAddress() {
        if (BaseApplication.getAppContext() == null) {
            return;
        }
        String currentApi = SpUtil.getString2(BaseApplication.getAppContext(), "sp_current_api_address", "");
        if (StringUtils.isNotBlank(currentApi)) {
            if (currentApi.equals(ProtoBase.BASE_URLS[0] + "wallet/app/")) {
                currentApiAddress = ProtoBase.BASE_URLS[1] + "wallet/app/";
            } else if (currentApi.equals(ProtoBase.BASE_URLS[1] + "wallet/app/")) {
                currentApiAddress = ProtoBase.BASE_URLS[0] + "wallet/app/";
            }
        }
        if (StringUtils.isNotBlank(currentApiAddress)) {
            ProtoBase.baseUrl = currentApiAddress;
            SpUtil.saveString(BaseApplication.getAppContext(), "sp_current_api_address", currentApiAddress);
        }
    }


    /**
     * Takes effect on the next checkRequest; the current window and its sum are not recomputed.
     */
    public static void setDurationThreshold(Long durationThreshold) {
        ApiRateLimiter.durationThreshold = durationThreshold;
    }

    public static void setMaxRequestCount(int maxRequestCount) {
        ApiRateLimiter.maxRequestCount = maxRequestCount;
    }
}
