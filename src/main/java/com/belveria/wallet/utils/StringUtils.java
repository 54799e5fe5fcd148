/*
 * Stateless static helpers for the wallet UI cover blank checks, amount parsing and formatting,
 * date and age text, masking, simple validators, HTML image URL extraction, hex conversion, and
 * per-currency price and unit lookup. Most parsing helpers swallow parse errors and fall back to
 * "0", 0 or null instead of throwing, so callers must check those values. Amount formatting goes
 * either through formatDecimal (at most 8 fraction digits) or through setScale2 followed by
 * trailing-zero stripping. getAmountByCurrency and getCurrencyUnit share one ordered chain of
 * selection checks, so a selection string resolves to the same currency in both.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.CurrencySelectActivity;
import com.belveria.wallet.hdmodule.http.data.entity.CoinPriceEntity;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * Log tag used only by extractImageUrls when it logs the parsed URLs.
	 */
	private static final String TAG = "StringUtils";
	/**
	 * 判断字符串是否为空
	 *
	 * @param string 字符串
	 * @return boolean类型的值
	 */
	public static boolean isBlank(String string){
		// After trimming, the literal text "null" in any case also counts as blank, so " NULL "
		// returns true; isNotBlank is its exact negation.
		if(string == null || "".equals(string.trim()) || "null".equals(string.trim().toLowerCase()))
			return true;
		return false;
	}
	public static boolean isNotBlank(String string){
		if(string == null || "".equals(string.trim()) || "null".equals(string.trim().toLowerCase()))
			return false;
		return true;
	}
	/**
	 * 格式化时间戳为：yyyy-MM-dd HH:mm:ss
	 *
	 * @param timestamp 时间戳（秒）
	 * @return 时间戳字符串
	 */
	public static String formatTimestamp(long timestamp){
		String tsStr = "";
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// The argument is in seconds, so it is scaled to milliseconds for Date. The device's
		// default time zone applies, and Locale.CHINA only fixes the formatting symbols.
		tsStr = sdf.format(new Date(timestamp * 1000)).toString();
		return tsStr;
	}

	/**
	 * 最多8位小数
	 *
	 * @param strAmount 需要格式化的字符串
	 */
	public static String formatAmount(String strAmount) {
		// Empty input and text that Double cannot parse both yield "0"; "1.123456789" becomes
		// "1.12345679" through formatDecimal's rounding.
		if (TextUtils.isEmpty(strAmount)) return "0";

		String strDataAmount = "0";
		try {
			double amount = Double.parseDouble(strAmount);
			strDataAmount = formatDecimal(amount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDataAmount;
	}

	public static String formatDecimal(double amount) {
		//最多8位小数
		String strDataAmount = new DecimalFormat("##############.########").format(amount).toString();
		// Only a dot-separated fraction longer than 8 digits is cut further, and that cut
		// truncates rather than rounds.
		if (strDataAmount != null && strDataAmount.contains(".")) {
			String[] splitCash2 = strDataAmount.split("\\.");
			if (splitCash2 != null && splitCash2.length == 2 && splitCash2[1] != null) {
				if (splitCash2[1].length() > 8) {
					strDataAmount = splitCash2[0] + "." + splitCash2[1].substring(0, 8);
				}
			}
		}
		return strDataAmount;
	}

	public static boolean isCommaOnly(String str) {
		if(isBlank(str)){
			return true;
		}else{
			str=str.trim();
			// A blank string or a lone "," (surrounding spaces ignored) counts as comma-only; ",,"
			// does not.
			if(str.contains(",") && str.length()==1 ){
				return true;
			}else{
				return false;
			}

		}
	}

	public static List<String> splitToList(String src) {
		if(isBlank(src)){
			return null;
		}
		// String.split drops trailing empty items, so "a,b," gives [a, b] and "," gives an empty
		// array, which returns null. The list from Arrays.asList is fixed-size.
		String[] array = src.split(",");
		if(array != null && array.length > 0) {
			return Arrays.asList(array);
		}
		return null;
	}
	public static boolean isPhoneNumber(String phone){
		// Accepts exactly 11 digits with a leading 1; a null argument throws from matcher.
		Pattern p = Pattern.compile("^[1][0-9]{10}$"); //验证手机号
		Matcher m = p.matcher(phone);
		if(m.matches()){
			return  true;
		}
		return false;

	}
	public static  boolean isTelephoneNumber(String telephone){
		// Strings longer than 9 characters must match p1 (0, two or three digits, a hyphen, then 5
		// to 10 digits), such as "010-1234567". Shorter ones must match p2 (6 to 9 digits not
		// starting with 0), such as "1234567".
		Pattern p1 = Pattern.compile("^[0][0-9]{2,3}-[0-9]{5,10}$");  //验证带区号的
		Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");         //验证没有区号的
		if((int)(telephone.length())>9){
			Matcher m1 = p1.matcher(telephone);
			if(m1.matches()){
				return  true;
			}
			return  false;
		}else {
			Matcher m2 = p2.matcher(telephone);
			if(m2.matches()){
				return  true;
			}
			return  false;
		}

	}
	public static String centsToYuan(String s) {
		// Input is a whole number of cents; blank text or text containing a dot gives null.
		if (isBlank(s) || s.contains(".")) {
			return null;
		}

		int length = s.length();
		if (length == 1) {
			// "5" gives "0.05" and "12" gives "0.12".
			return "0.0" + s;
		}else if (length == 2) {
			return "0." + s;
		}else{
			// Integer division drops the last two digits, which are then appended as the fraction:
			// "12345" gives 123 + ".45" = "123.45". Non-digit text throws NumberFormatException
			// here.
			long integerLong = Long.parseLong(s) / 100;

			return integerLong + "." + s.charAt(length-2) + s.charAt(length-1);
		}

	}

	public static String maskMiddle(String s) {
		if (isBlank(s)) return "";
		// Strings shorter than 6 keep only their first character: "abc" becomes "a****".
		if (s.length() < 6) {
			String first = s.substring(0,1);
			String rest = asterisks(4);
			return first + rest;
		}
		// Four characters centred on the middle are replaced and the length is preserved: for
		// "abcdefghij", beginIndex is 3 and endIndex is 7, giving "abc****hij".
		int beginIndex = s.length()/2-2;
		int endIndex = beginIndex+4;
		String first = s.substring(0, beginIndex);
		String rest = asterisks(4);
		String second = s.substring(endIndex, s.length());
		return first+rest+second;
	}

	public static String asterisks(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<count; i++) {
			sb.append("*");
		}
		return sb.toString();
	}

	public static String repeatString(int count, @NonNull String strContent) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<count; i++) {
			sb.append(strContent);
		}
		return sb.toString();
	}

	public static String extractPdfUrl(String text) {
		// Returns the first run of letters, then "://", then non-space characters ending in
		// ".pdf", or null if none matches. The greedy run reaches the last ".pdf" before the next
		// whitespace.
		Pattern pattern = Pattern.compile("[a-zA-Z]+://[^\\s]*\\.pdf");
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			return m.group(); //获得网址

		}

		return null;
	}

	/**
	 *
	 *      格式化float类型的值为x.xx (4.0-->4.00)
	 *
	 * @param amount    需要格式化的金额
	 * @return  格式化后的金额字符串
	 */
	public static String formatFloat(float amount){
		//货币格式化格式
		String strDataPrice = new DecimalFormat("0.00").format(amount).toString();
		return strDataPrice !=null ? strDataPrice : "";
	}

	/**
	 *
	 * 字符串转换为数值 并格式化为x.xx
	 *
	 * @param strAmount 需要格式化的字符串
	 * @return  经过字符串转换格式化的字符串
	 */
	public static String formatTwoDecimals(String strAmount) {
		Double doubleAmount = 0.0;
		try {
			// Text that does not parse leaves 0.0, so the result is "0.00"; "3.456" gives "3.46".
			doubleAmount = Double.parseDouble(strAmount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		//货币格式化格式
		String strDataPrice = new DecimalFormat("0.00").format(doubleAmount).toString();
		return strDataPrice !=null ? strDataPrice : "";
	}

	public static String setScale2(String strValue, int iPrecision){
		// ROUND_DOWN truncates toward zero: ("1.239", 2) gives "1.23" and ("-1.239", 2) gives
		// "-1.23". The BigDecimal constructor throws NumberFormatException on non-numeric text.
		String strData = new BigDecimal(strValue).setScale(iPrecision, BigDecimal.ROUND_DOWN) + "";
		return strData;
	}

	public static String formatScaleTrimmed(String strValue, int iPrecision) {
		if (isBlank(strValue))
		{
			return null;
		}
		double dValue = 0.0;
		try
		{
			// A parse failure leaves dValue at 0.0, so unparseable text returns "0" instead of
			// reaching setScale2.
			dValue = Double.parseDouble(strValue);
		}
		catch(NumberFormatException e){
			e.printStackTrace();
		}
		if (dValue == 0.0)
		{
			return "0";
		}
		String strData = setScale2(strValue, iPrecision);
		// Trimming applies only when a dot follows at least one digit: ("2.5000", 2) gives "2.50"
		// then "2.5", and ("3.001", 2) gives "3.00", then "3.", then "3".
		if(strData.indexOf(".") > 0){
			//正则表达
			strData = strData.replaceAll("0+?$", "");//去掉后面无用的零
			strData = strData.replaceAll("[.]$", "");//如小数点后面全是零
		}
		return strData;
	}

	public static String formatWithPrecision(String strValue, int iPrecision) {
		// strValue must be non-null, because isEmpty is called on it directly.
		if (strValue.isEmpty())
		{
			return null;
		}

		if (strValue.contains("."))
		{
			String[] splitCash = strValue.split("\\.");
			if (splitCash != null && splitCash.length == 2 && splitCash[0] != null && splitCash[1] != null)
			{
				// More than 6 fraction digits bypasses iPrecision and cuts the fraction to at most
				// 8 digits: "1.1234567" stays whole and "1.123456789" becomes "1.12345678".
				if (splitCash[1].length() > 6)
				{
					int iMax = 6;
					if (splitCash[1].length() > 8)
					{
						iMax = 8;
					}
					else
					{
						iMax = splitCash[1].length();
					}


					return splitCash[0] + "." + splitCash[1].substring(0, iMax);
				}
			}
		}

		double dValue = 0.0;
		try
		{
			dValue = Double.parseDouble(strValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (dValue == 0.0)
		{
			return "0";
		}
		// Otherwise the value is truncated to iPrecision and trailing zeros are removed, as in
		// formatScaleTrimmed: ("1.50000", 4) gives "1.5".
		String strData = setScale2(strValue, iPrecision);
		if(strData.indexOf(".") > 0){
			//正则表达
			strData = strData.replaceAll("0+?$", "");//去掉后面无用的零
			strData = strData.replaceAll("[.]$", "");//如小数点后面全是零
		}

		return strData;

	}

	public static Double parseDoubleSafe(String strValue)
	{
		// Blank or unparseable text yields 0.0 rather than null or an exception.
		if (isBlank(strValue))
		{
			return 0.0;
		}
		Double doubleAmount = 0.0;
		try {
			doubleAmount = Double.parseDouble(strValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return doubleAmount;
	}

	/**
	 * 根据 回字符串解析出来  返回其中所有的图片url
	 * @param html, urlHead
	 *
	 * @return String[]
	 */
	public static String[] extractImageUrls(String html, String urlHead) {
		LogUtils.print("returnImageUrlsFromHtml——>"+html);
		List<String> pics = new ArrayList<String>();
		// Group 1 captures an optional opening quote, and group 2 captures the src value up to one
		// of the listed image extensions at a word boundary. Matching ignores case.
		String strImgReplacement = "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>";

		Pattern pattern = Pattern.compile(strImgReplacement, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		String quote = null;
		String src = null;

		while (matcher.find()) {
			quote = matcher.group(1);
			// Without a quote the captured value can run into later attributes, so only the text
			// before the first whitespace is kept.
			src = (quote == null || quote.trim().length() == 0) ? matcher.group(2).split("\\s+")[0] : matcher.group(2);
			if (!isBlank(src)) {
				if (!src.startsWith("http")) {
					if (src.startsWith("//")) {
						src = "http:" + src;
					} else {
						if (isNotBlank(urlHead)) {
							if (src.startsWith(".")) {
								src = urlHead + src.subSequence(1,src.length());
							} else {
								src = urlHead + "/" + src;
							}
						}
					}

				}


				pics.add(src);
			}

		}
		LogUtils.logWithTag(TAG, "解析出来的imageUrls是——>" + new Gson().toJson(pics));
		return pics.toArray(new String[pics.size()]);
	}

	public static Spanned fromHtml(String strContent) {
		Spanned ret;
		// Android N added the overload that takes flags; older versions only have the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ret = Html.fromHtml(strContent,Html.FROM_HTML_MODE_LEGACY);
		}else {
			ret = Html.fromHtml(strContent);
		}

		return ret;
	}

	public static String yearsSince(String years_age){
		String age = "";
		// Null or empty gives "". Otherwise the text must begin with "yyyy-MM-dd", or substring
		// and parseInt throw.
		if("".equals(years_age) ||years_age == null){
			return age;
		}
		if(years_age.length()>10){
			years_age = years_age.substring(0,10);
			LogUtils.log("日期执行了截取操作");
		}
		Calendar calendar = Calendar.getInstance();
		int yearNow = calendar.get(Calendar.YEAR);
		int monthNow = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);

		int yearBirth = Integer.parseInt(years_age.substring(0, 4));
		// Starts one year short and adds the year back only if this year's birthday has been
		// reached. A birthday later this month keeps yearNow - yearBirth - 1; one earlier this
		// month or in a past month counts the full difference.
		int age_th = yearNow - yearBirth - 1;


		/*去年生日与今年的关系（和今年比）：未到still;已到already*/
		if (Integer.parseInt(years_age.substring(5, 7)) < monthNow) {
			age_th = age_th + 1;
		} else if (Integer.parseInt(years_age.substring(5, 7)) == monthNow) {
			if (Integer.parseInt(years_age.substring(8, 10)) <= dayOfMonthNow) {
				age_th = age_th + 1;
			}
		}

		age = age_th + "";
		return age;
	}

	/**
	 * 格式化日期 yyyy-MM-dd
	 */
	public static String formatDate(Date date){
		// Uses the default locale and time zone; date must be non-null, since only
		// formatDateCompact checks for null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	/**
	 * 格式化日期 yyyyMMdd
	 */
	public static String formatDateCompact(Date birthdate){
		if(birthdate==null) return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(birthdate);
	}

	public static Date parseDate(String strDate) {
		if (isBlank(strDate))
		{
			// Blank input gives the current date, while text that does not parse as yyyy-MM-dd
			// gives null, so callers must handle both.
			return new Date();
		}
		//日期格式化格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public static String maskName(String userName) {
		// Names of 12 or more characters keep the first 5 and the last 6 around "......"; shorter
		// ones keep only the first character, so "alice" becomes "a......".
		if (isBlank(userName)) return "......";

		if (userName.length() >= 12) {
			return userName.substring(0,5) + repeatString(6, ".") + userName.substring(userName.length()-6, userName.length());
		} else {
			return userName.subSequence(0,1) + repeatString(6,".");
		}
	}
	public static boolean isValidAccount(String account) {
		if (isBlank(account)) return false;

		//邮箱
		String regex1 = "^\\w+((-\\w+)|(\\.\\w+))*\\@";
		// Four patterns are tried in order, and any match accepts. They are: word characters
		// (optionally joined by "-" or ".") ending right at "@"; a full email address; 24 to 100
		// ASCII letters and digits; or 1 to 24 characters that are each a digit or "Z".
		boolean match1 = Pattern.matches(regex1, account);
		if (match1){
			return true;
		}
		//邮箱
		String regex = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		boolean match = Pattern.matches(regex, account);
		if (match){
			return true;
		}
		regex = "^[a-zA-Z0-9]{24,100}$";
		match = Pattern.matches(regex, account);
		if (match){
			return true;
		}
		regex = "^[Z0-9]{1,24}$";
		match = Pattern.matches(regex, account);
		if (match) {
			return true;
		}
		return false;
	}

	public static boolean isAlphanumericOrChinese (String str)
	{
		if(isBlank(str))
			return false;
		// Accepts only ASCII letters, digits and characters in the CJK range U+4E00 to U+9FA5;
		// spaces and punctuation fail.
		String regex = "^[A-Za-z0-9\\u4e00-\\u9fa5]+$";
		boolean match = Pattern.matches(regex, str);
		return match;
	}

	public static String formatDuration(Context context, String strDuration) {
		String strRet = "";
		if (isBlank(strDuration)
				|| context == null) {
			return strRet;
		}

		try
		{
			// The value is a count of minutes: 135 gives "2" + hour + "15" + minute, 120 gives "2"
			// + hour, 45 gives "45" + minute, and 0 or non-numeric text gives "".
			int i = Integer.parseInt(strDuration);
			if (i >= 60)
			{
				strRet = (i / 60) + context.getString(R.string.hour);
				int iMinutes1 = (i % 60);
				if (iMinutes1 == 0)
				{

				}
				else{
					strRet = strRet + iMinutes1 + context.getString(R.string.minute);
				}

			}
			else
			{
				int iMinutes2 = (i % 60);
				if (iMinutes2 == 0)
				{

				}
				else{
					strRet = iMinutes2 + context.getString(R.string.minute);
				}

			}
		}
		catch(NumberFormatException e){
			e.printStackTrace();
		}

		return strRet;
	}

	public static String truncateDecimals(String strValue) {
		String strRet = strValue;
		if(strValue==null || strValue.length()==0){
			return "";
		}

		if (strValue.contains("."))
		{
			String[] splitCash = strValue.split("\\.");
			System.out.println(splitCash.length);
			if (splitCash != null && splitCash.length == 2 && splitCash[0] != null && splitCash[1] != null)
			{
				// Fractions longer than 8 digits are cut without rounding, so "0.123456789"
				// becomes "0.12345678"; shorter fractions and strings without a dot come back
				// unchanged.
				if (splitCash[1].length() > 8)
				{
					int iMax = 8;
					splitCash[1] = splitCash[1].substring(0, iMax);
					strRet = splitCash[0] + "." + splitCash[1];
				}
			}
		}

		return strRet;
	}

	// 将字符串按字节编码成大写16进制数字
	public static String toHexString(String s)
	{
		// Each byte of the default-charset encoding becomes two uppercase hex digits, high nibble
		// first: "A" encodes to 0x41 and gives "41".
		char[] hexDigits = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		byte[] bytes = s.getBytes();
		for (int i=0;i<bytes.length;i++)
		{
			// Masking with 0xf0 before the shift keeps negative bytes from sign-extending, so the
			// index stays within 0 to 15.
			sb.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
			sb.append(hexDigits[bytes[i] & 0x0f]);
		}
		return sb.toString().trim();
	}

	// 将大写16进制数字解码成字符串
	public static String fromHexString(String hexString) {
		String toString = "0123456789ABCDEF";
		char[] hexChars = hexString.toCharArray();
		// Each pair of uppercase hex digits becomes one byte, a trailing odd digit is ignored, and
		// the bytes are decoded with the default charset.
		byte[] byteOutString = new byte[hexString.length() / 2];

		// 将两个16进制数合并成1个字节
		for (int i = 0; i < byteOutString.length; i++) {
			int p = i * 2;
			// "+" binds tighter than "&", so the whole sum is masked: "41" gives 4 * 16 + 1 = 65.
			byteOutString[i] = (byte) (toString.indexOf(hexChars[p]) * 16 + toString.indexOf(hexChars[p + 1]) & 0xff);
		}

		return new String(byteOutString);
	}


	public static String multiply(String strAmount1, String strAmount2) {
		// An empty operand returns "0" at once. A parse failure leaves the failing operand, and
		// any operand after it, at 0, so the product is 0.
		if (TextUtils.isEmpty(strAmount1) || TextUtils.isEmpty(strAmount2)) {
			return "0";
		}
		double dAmount1 = 0;
		double dAmount2 = 0;
		try {
			dAmount1 = Double.parseDouble(strAmount1);
			dAmount2 = Double.parseDouble(strAmount2);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "2.5" times "4" is 10.0, which formatDecimal renders as "10".
		return formatDecimal(dAmount1 * dAmount2);
	}

	/**
	 * Returns "0" directly only when both are empty. An operand that is empty or fails to parse
	 * counts as 0, so the sum is the other one alone.
	 */
	public static String add(String strAmount1, String strAmount2) {
		if (TextUtils.isEmpty(strAmount1) && TextUtils.isEmpty(strAmount2)) {
			return "0";
		}
		double dAmount1 = 0;
		double dAmount2 = 0;
		try {
			dAmount1 = parseDoubleOrZero(strAmount1);
			dAmount2 = parseDoubleOrZero(strAmount2);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The double sum goes through formatDecimal, so "0.1" plus "0.2" (0.30000000000000004)
		// becomes "0.3".
		return formatDecimal(dAmount1 + dAmount2);
	}

	public static BigDecimal getAmountByCurrency(CoinPriceEntity coinPriceEntity, String strCurrencySelect) {
		if (coinPriceEntity == null || TextUtils.isEmpty(strCurrencySelect)) {
			return null;
		}
		// Checks run in a fixed order: RMB, USD, EUR, GBP, JPY, HKD. Each accepts the exact
		// selection constant or any string containing the code. The first matching branch decides,
		// so an empty price there returns null without trying later currencies.
		if ((CurrencySelectActivity.rmbSelect).equals(strCurrencySelect) || strCurrencySelect.contains("RMB")) {
				if (!TextUtils.isEmpty(coinPriceEntity.priceRmb)) {
					// A price that is not a valid decimal makes the BigDecimal constructor throw
					// NumberFormatException.
					return new BigDecimal(coinPriceEntity.priceRmb);
				}

		} else if (CurrencySelectActivity.usdSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("USD")) {
			if (!TextUtils.isEmpty(coinPriceEntity.priceUsd)) {
				return new BigDecimal(coinPriceEntity.priceUsd);
			}
		} else if (CurrencySelectActivity.eurSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("EUR")) {
			if (!TextUtils.isEmpty(coinPriceEntity.priceEur)) {
				return new BigDecimal(coinPriceEntity.priceEur);
			}
		} else if (CurrencySelectActivity.gbpSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("GBP")) {
			if (!TextUtils.isEmpty(coinPriceEntity.priceGbp)) {
				return new BigDecimal(coinPriceEntity.priceGbp);
			}
		} else if (CurrencySelectActivity.jpySelect.equals(strCurrencySelect)|| strCurrencySelect.contains("JPY")) {
			if (!TextUtils.isEmpty(coinPriceEntity.priceJpy)) {
				return new BigDecimal(coinPriceEntity.priceJpy);
			}
		} else if (CurrencySelectActivity.hkdSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("HKD")) {
			if (!TextUtils.isEmpty(coinPriceEntity.priceHkd)) {
				return new BigDecimal(coinPriceEntity.priceHkd);
			}
		}
		return null;
	}

	public static String getCurrencyUnit(Context context, String strCurrencySelect) {
		if (TextUtils.isEmpty(strCurrencySelect)) {
			return "";
		}
		String strPriceMark = "";
		// Uses the same branch order as getAmountByCurrency, so a selection maps to the matching
		// unit string. context must be non-null once a branch matches; an unmatched selection
		// gives "".
		if ((CurrencySelectActivity.rmbSelect).equals(strCurrencySelect) || strCurrencySelect.contains("RMB")) {
			strPriceMark = context.getString(R.string.COIN_UNIT);

		} else if (CurrencySelectActivity.usdSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("USD")) {
			strPriceMark = context.getString(R.string.COIN_USD);
		} else if (CurrencySelectActivity.eurSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("EUR")) {
			strPriceMark = context.getString(R.string.COIN_EUR);
		} else if (CurrencySelectActivity.gbpSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("GBP")) {
			strPriceMark = context.getString(R.string.COIN_GBP);
		} else if (CurrencySelectActivity.jpySelect.equals(strCurrencySelect)|| strCurrencySelect.contains("JPY")) {
			strPriceMark = context.getString(R.string.COIN_JPY);
		} else if (CurrencySelectActivity.hkdSelect.equals(strCurrencySelect)|| strCurrencySelect.contains("HKD")) {
			strPriceMark = context.getString(R.string.COIN_HKD);
		}
		return strPriceMark;
	}

	public static boolean containsHexDigit(String strAddr) {
		if (TextUtils.isEmpty(strAddr)) {
			return false;
		}

		boolean containsHexDigit = false;
		// Scans the whole string and reports whether any character is a hex digit in either case:
		// "xyz" gives false and "g1" gives true.
		for (int i=0; i<strAddr.length(); i++) {
			char c = strAddr.charAt(i);
			if (c == '0'
					|| c == '1'
					|| c == '2'
					|| c == '3'
					|| c == '4'
					|| c == '5'
					|| c == '6'
					|| c == '7'
					|| c == '8'
					|| c == '9'
					|| c == 'A'
					|| c == 'B'
					|| c == 'C'
					|| c == 'D'
					|| c == 'E'
					|| c == 'F'
					|| c == 'a'
					|| c == 'b'
					|| c == 'c'
					|| c == 'c'
					|| c == 'd'
					|| c == 'e'
					|| c == 'f') {
				containsHexDigit = true;
			}
		}

		return containsHexDigit;
	}

	public static double parseDoubleOrZero(String str){
		// Blank or unparseable text gives 0 rather than throwing.
		if(StringUtils.isBlank(str)){
			return 0;
		}
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Integer parseIntegerOrZero(String str){
		if(StringUtils.isBlank(str)){
			// Integer.valueOf accepts only whole numbers in int range, so "1.5" or out-of-range
			// text also gives 0.
			return 0;
		}
		Integer result =0;
		try {
			result =Integer.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 去除小数尾部的0
	 * 例如：1.10912300 --> 1.109123
	 * @param rateStr
	 */
	public static  String trimTrailingZeros(String rateStr){
		if(isBlank(rateStr)){
			return "";
		}
		try {
			// Any numeric zero, such as "0.000" or "0E-8", returns "0" early; non-numeric text
			// skips this check and falls through to the trimming below.
			if (new BigDecimal(rateStr).compareTo(new BigDecimal("0")) == 0){
				return "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rateStr.contains(".")){
			// Trimming needs a dot after the first character, so "100" keeps its zeros, "1.500"
			// becomes "1.5" and "2.000" becomes "2".
			if (rateStr.indexOf(".") > 0) {
				rateStr = rateStr.replaceAll("0+?$", "");//去掉后面无用的零
				rateStr = rateStr.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
			}
		}
		return rateStr;
	}

	public static String maskPlaceholder() {
		return "****";
	}

	public static String nullToEmpty(String content) {
		if (content == null) return "";
		return content;
	}

	public static boolean isNotEmpty(String content) {
		return !TextUtils.isEmpty(content);
	}

	/**
	 * 时间戳（秒）格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime(long timestamp) {
		return formatTimestamp(timestamp);
	}

	public static BigDecimal getCurrencyRate(CoinPriceEntity coinPriceEntity, String strCurrencySelect) {
		// Same lookup as getAmountByCurrency, including its null results.
		return getAmountByCurrency(coinPriceEntity, strCurrencySelect);
	}

	/**
	 * Rounds half up to at most iScale fraction digits and drops trailing zeros: ("1000.00", 4) ->
	 * "1000", ("0.123456", 4) -> "0.1235". Blank or unparseable input gives "0".
	 */
	public static String round(String strValue, int iScale) {
		if (isBlank(strValue)) {
			return "0";
		}
		try {
			// Surrounding spaces are trimmed first. A value that rounds to zero, such as
			// "-0.00001" at scale 4, returns plain "0".
			BigDecimal value = new BigDecimal(strValue.trim()).setScale(iScale, BigDecimal.ROUND_HALF_UP);
			if (value.signum() == 0) {
				return "0";
			}
			return value.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return "0";
		}
	}
}
