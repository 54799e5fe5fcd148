/*
 * Copies plain text to the system clipboard and checks whether a list is null or empty. Both
 * helpers are static and keep no state.
 */
package com.belveria.wallet.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.List;

/**
 * 粘贴板工具类
 */
public class ClipboardUtils {

	/**
	 * 把文本内容拷贝到剪切版
	 */
	public static void copyToClipboard(Context context, String text) {

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// The label only describes the clip; the text argument is what gets pasted.
		ClipData clip = ClipData.newPlainText("Label", text);

		clipboard.setPrimaryClip(clip);

	}

	/**
     * Returns true if the item list is null or empty
     */
    public static boolean isEmpty(List<?> items) {
        // A null list counts as empty, so callers need no separate null check.
        return items == null || items.size() == 0;
    }
	

}
