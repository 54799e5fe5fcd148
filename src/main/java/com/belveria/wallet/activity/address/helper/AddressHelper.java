/*
 * Removes entries in place from a caller-owned list of address books. One method deletes a single
 * address from a book whose comment matches, and the other deletes the matching book itself. Both
 * scan front to back, skip null entries and stop at the first match, so any later duplicates stay
 * in the list.
 */
package com.belveria.wallet.activity.address.helper;

import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.dao.child.AddressInfo;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

/**
 * 负责地址数据类的删除工作
 */

public class AddressHelper {

    /**
     * 从列表中删除某个地址
     * 
     * @param addressSetComment 该地址所在地址簿的备注
     * @param addressInfo 地址信息
     * @param addressSetInfoList 地址簿列表
     */
    public static void removeAddressInfo(String addressSetComment, AddressInfo addressInfo,
            List<UserAddressSetInfo> addressSetInfoList) {

        // A blank comment, a null address or a list that ClipboardUtils.isEmpty reports leaves the
        // list untouched.
        if (StringUtils.isBlank(addressSetComment) || addressInfo == null
                || ClipboardUtils.isEmpty(addressSetInfoList)) {
            return;
        }
        int len = addressSetInfoList.size();
        for (int pos = 0; pos < len; pos++) {
            UserAddressSetInfo userAddressSetInfo = addressSetInfoList.get(pos);
            if (userAddressSetInfo == null || !addressSetComment.equals(userAddressSetInfo.comment)
                    || userAddressSetInfo.addressInfoList == null) {
                continue;
            }
            // size is read once; returning straight after the remove means this stale bound is
            // never used after the list shrinks.
            int size = userAddressSetInfo.addressInfoList.size();
            for (int index = 0; index < size; index++) {
                // Matching uses AddressInfo.isEqual. If no address matches in this book, the outer
                // loop goes on to any later book with the same comment.
                if (addressInfo.isEqual(userAddressSetInfo.addressInfoList.get(index))) {

                    userAddressSetInfo.addressInfoList.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * 从列表中删除某个地址簿
     * 
     * @param addressSetComment 地址簿的备注
     * @param addressSetInfoList 地址簿列表
     */
    public static void removeAddressSet(String addressSetComment, List<UserAddressSetInfo> addressSetInfoList) {
        if (StringUtils.isBlank(addressSetComment) || ClipboardUtils.isEmpty(addressSetInfoList)) {
            return;
        }
        int len = addressSetInfoList.size();
        for (int pos = 0; pos < len; pos++) {
            UserAddressSetInfo userAddressSetInfo = addressSetInfoList.get(pos);
            if (userAddressSetInfo == null || !addressSetComment.equals(userAddressSetInfo.comment)) {
                continue;
            }
            // The method returns straight after removing by index, so the shifted list and the
            // cached len are never used again.
            addressSetInfoList.remove(pos);
            return;
        }
    }
}
