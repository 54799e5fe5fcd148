/*
 * Static helpers that turn red packet rule strings and user input into derived limits and
 * validation messages for sending a red packet. Strings are parsed with Double.parseDouble. The
 * calc and subtract helpers return "0" when the rule is null or a needed string is blank, and
 * otherwise format their result with StringUtils.formatDecimal. validateRedPacketInput returns
 * null when the limits themselves are unusable, an empty string when the input passes, and a
 * localized message for the first rule the input breaks. No state is kept between calls.
 */
package com.belveria.wallet.activity.redpacket;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.CoinBalanceSimpleDao;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

public class RedPacketUtil {

    /**
     * Tag for the debug log in validateRedPacketInput.
     */
    private static final String TAG = "RedPacketUtil";

    /**
     * 月限额减去本月已用额度后，除以 fixAmount
     */
    public static String calcMaxPacketCount(CoinBalanceSimpleDao.RedPacketRule redPacketRule, String fixAmount) {
        if (redPacketRule == null ||
                StringUtils.isBlank(redPacketRule.monthLimitRmb) ||
                StringUtils.isBlank(redPacketRule.monthUsedRmb) ||
                StringUtils.isBlank(fixAmount)) {
            return "0";
        }
        // If the limit and used values parse but fixAmount does not, the remaining quota already
        // computed is returned undivided; if an earlier parse fails, 0 is returned.
        double maxCount = 0;
        try {
            // E.g. limit "1000", used "400" and fixAmount "50" give (1000 - 400) / 50 = 12.0
            // before formatting.
            maxCount = Double.parseDouble(redPacketRule.monthLimitRmb) - Double.parseDouble(redPacketRule.monthUsedRmb);
            maxCount /= Double.parseDouble(fixAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return StringUtils.formatDecimal(maxCount);

    }

    /**
     * 单次最小红包金额除以 fixAmount
     */
    public static String calcMinPacketCount(CoinBalanceSimpleDao.RedPacketRule redPacketRule, String fixAmount) {
        if (redPacketRule == null ||
                StringUtils.isBlank(redPacketRule.amountMin) ||
                StringUtils.isBlank(fixAmount)) {
            return "0";
        }
        // Any parse failure leaves 0, because the division is the last step inside the try block.
        double maxCount = 0;
        try {
            double h1 = Double.parseDouble(redPacketRule.amountMin);
            double h2 = Double.parseDouble(fixAmount);
            // E.g. amountMin "1" and fixAmount "0.5" give 2.0.
            maxCount = h1 / h2;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return StringUtils.formatDecimal(maxCount);

    }

    /**
     * 单次最大红包金额除以 fixAmount
     */
    public static String calcMaxPacketAmount(CoinBalanceSimpleDao.RedPacketRule redPacketRule, String fixAmount) {
        if (redPacketRule == null ||
                StringUtils.isBlank(redPacketRule.amountMax) ||
                StringUtils.isBlank(fixAmount)) {
            return "0";
        }
        double maxCount = 0;
        try {
            double h1 = Double.parseDouble(redPacketRule.amountMax);
            double h2 = Double.parseDouble(fixAmount);
            // E.g. amountMax "200" and fixAmount "4" give 50.0.
            maxCount = h1 / h2;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return StringUtils.formatDecimal(maxCount);

    }

    /**
     * 发红包时输入金额和数量的校验
     *
     * @return 规则数据无效时为null，校验通过时为空串，否则为错误提示
     */
    public static String validateRedPacketInput(Context context, String minAmount, String maxAmount, String monthMaxAmount, String availableBalance, long totalNum, String inputAmount, String inputNum, @NonNull String coinName) {
        LogUtils.d(TAG, "leastAmountSingleRedPacket——>" + minAmount + "  maxAmountSingleRedPacket——>" + maxAmount + "  monthMaxAmountSingleRedPacket——>" + monthMaxAmount + "  totalNum——>" + totalNum + "  inputAmount——>" + inputAmount + "  inputNum——>" + inputNum + "  coinName——>" + coinName);
        // Null separates unusable rule data from a passing input: any blank limit, any limit equal
        // to exactly the string "0", or a blank balance gives null.
        if (StringUtils.isBlank(minAmount) || minAmount.equals("0") || StringUtils.isBlank(maxAmount) || maxAmount.equals("0") || StringUtils.isBlank(monthMaxAmount) || monthMaxAmount.equals("0") || StringUtils.isBlank(availableBalance)) {
            return null;
        }
        double leastAmount;
        double maxAmountDouble;
        double monthMaxAmountDouble;
        double availableAmount;
        double amount;
        int num;
        try {
            leastAmount = Double.parseDouble(minAmount);
            maxAmountDouble = Double.parseDouble(maxAmount);
            monthMaxAmountDouble = Double.parseDouble(monthMaxAmount);
            availableAmount = Double.parseDouble(availableBalance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Limits or a balance that cannot be parsed are treated like missing rules and also
            // give null.
            return null;
        }

        //如果输入有金额
        if (StringUtils.isNotBlank(inputAmount)) {
            try {
                amount = Double.parseDouble(inputAmount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Checks run in a fixed order and the first failure is returned: amount format,
                // single maximum, monthly limit, balance, then the count checks.
                return context.getString(R.string.num_format_err);
            }

            //输入金额不能大于单次最大发红包额
            if (amount > maxAmountDouble) {
                return context.getString(R.string.red_packet_amount_no_bigger_than) + " " + maxAmount + " " + coinName;
            }

            //输入金额不能大于月限额
            if (amount > monthMaxAmountDouble) {
                return context.getString(R.string.limit_for_single_red_packet_month) + " " + monthMaxAmount + " " + coinName;
            }

            //输入金额不能大于可用金额
            if (amount > availableAmount) {
                return context.getString(R.string.current) + coinName + context.getString(R.string.not_sufficient_funds);
            }

            //如果输入的有数量
            if (StringUtils.isNotBlank(inputNum)) {
                //红包数量必须为整数
                try {
                    // Integer.parseInt rejects decimals such as "2.5", which yields the
                    // red_packet_num_err message.
                    num = Integer.parseInt(inputNum);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return context.getString(R.string.red_packet_num_err);
                }

                //红包数量至少为1
                if (num == 0) {
                    return context.getString(R.string.red_packet_num_no_litter_than) + " 1";
                }

                //输入数量不能大于单次最大发红包数量
                if (num > totalNum) {
                    return context.getString(R.string.red_packet_max_amount_once) + " " + totalNum + " " + context.getString(R.string.unit_entry) + context.getString(R.string.red_packet);
                }

                //除运算采用double类型，否则除运算有余数时结果会被取整
                double eachAmount = amount / num;

                //红包单个最小金额不能小于单次最小发红包额
                if (eachAmount < leastAmount) {
                    return context.getString(R.string.least_amount_for_one_red_packet) + " " + minAmount + " " + coinName;
                }
            }

        } else {//如果只有数量，没有金额
            //如果输入的有数量
            if (StringUtils.isNotBlank(inputNum)) {
                //红包数量必须为整数
                try {
                    num = Integer.parseInt(inputNum);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return context.getString(R.string.red_packet_num_err);
                }
                //红包数量至少为1
                if (num == 0) {
                    return context.getString(R.string.red_packet_num_no_litter_than) + " 1";
                }

                //输入数量不能大于单次最大发红包数量
                if (num > totalNum) {
                    return context.getString(R.string.red_packet_max_amount_once) + " " + totalNum + " " + context.getString(R.string.unit_entry) + context.getString(R.string.red_packet);
                }

            }
        }

        // An empty string means every check that applied has passed.
        return "";
    }

    /**
     * 减法运算
     */
    public static String subtractAmount(String minuend, String subtrahend) {
        // Blank or unparseable operands give "0" rather than null.
        if (StringUtils.isBlank(minuend) || StringUtils.isBlank(subtrahend)) {
            return "0";
        }

        double result = 0;
        double amount;
        double sentAmount;
        try {
            amount = Double.parseDouble(minuend);
            sentAmount = Double.parseDouble(subtrahend);
            // E.g. "10" minus "3.5" gives 6.5 before formatting.
            result = amount - sentAmount;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0";
        }

        return StringUtils.formatDecimal(result);

    }
}
