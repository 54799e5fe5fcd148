package stubs.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in remembers while it runs: accounts, sessions, the SMS codes it "sent", and per
 * account its balances and records. Requests are handled one at a time (StandIn), so only what a
 * test reads from its own thread is kept in a concurrent map.
 */
public final class State {

    /** Seconds before a new SMS code may be sent for the same phone and purpose (the app counts 60). */
    static final int RESEND_SECONDS = 60;

    public static final class Account {
        public final long id;
        public String phone;
        public String prefix;
        /** Passwords are kept as the app sends them (md5 hex) and compared as they come. */
        public String loginPwd;
        public String payPwd;
        public String nickName;
        /** Set once the user changed the nickname given at registration. */
        public boolean nickChanged;
        /** This account's own code, which others give when they register or later. */
        public final String inviteCode;
        /** The invite code this account gave, "" if none. */
        public String invitedBy = "";
        /** Real-name verification: "-1" none, "2" being checked, "1" verified, "0" rejected. */
        public String auditStatus = "-1";
        public String realName = "";
        public String cardNo = "";
        public String reason = "";
        public String cardFrontUrl = "";
        public String cardBackUrl = "";
        public String holdImgUrl = "";
        /** The gesture pattern as the app sends it, "" when the lock is off. */
        public String gesturePwd = "";
        /** Devices (the app's uuid) that logged in or registered; another one needs an SMS check. */
        public final Set<String> devices = new HashSet<>();
        /** The device of a login stopped for an SMS check, trusted once the code is confirmed. */
        public String pendingDevice = "";
        public String pushToken = "";
        /** False for an account whose login name is no bound phone number: its login answers 13014 until one is bound. */
        public boolean phoneBound = true;
        public int failedLogins;
        /** Game side (app/account/info): level 0-4 and whether a pet was bought. */
        public int nodeLevel;
        public boolean buyPet;
        /** Whether the registration reward (reward/getRegistReward.do) was claimed; it can be once. */
        public boolean registRewardTaken;
        /** Balance per coin name; a coin not in the map has 0. */
        public final Map<String, BigDecimal> balances = new HashMap<>();
        /**
         * Records that balance movements leave behind, newest first, in the shape of the app's
         * TradeHistoryDao.TradeHistoryInfo (recdId from newRecordId, coinName, transferType "pay" or
         * "receive", transferTypeEname of data.json transferTypes, amount, createTime, ...); see
         * WalletArea.record.
         */
        public final List<Map<String, Object>> records = new ArrayList<>();
        /** Addresses saved in this account's address book; a transfer reply tells whether it holds its payee. */
        public final Set<String> contactAddresses = new HashSet<>();
        /** Rewards this account got for accounts that gave its invite code, newest first. */
        public final List<Map<String, Object>> inviteRewards = new ArrayList<>();

        Account(long id, String inviteCode) {
            this.id = id;
            this.inviteCode = inviteCode;
        }

        public BigDecimal balance(String coin) {
            BigDecimal amount = balances.get(coin);
            return amount == null ? BigDecimal.ZERO : amount;
        }

        /** Adds (or with a negative amount takes) coins; the caller checks for enough balance. */
        public void credit(String coin, BigDecimal amount) {
            balances.put(coin, balance(coin).add(amount));
        }
    }

    private static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** How far the stand-in's clock runs ahead of the real one (StandIn.advanceClock). */
    private static volatile long clockOffset;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Set<String> riskIds = new HashSet<>();
    private final List<Call.Upload> uploads = new ArrayList<>();
    private long nextAccountId = 1;
    private long nextRecordId = 100001;

    public Account account(String phone) {
        return accountsByPhone.get(phone);
    }

    public Collection<Account> accounts() {
        return accountsByPhone.values();
    }

    /** A record id no other record of any account has. */
    public String newRecordId() {
        return String.valueOf(nextRecordId++);
    }

    public Account accountByInviteCode(String code) {
        for (Account account : accountsByPhone.values()) {
            if (account.inviteCode.equalsIgnoreCase(code)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByNickName(String nickName) {
        for (Account account : accountsByPhone.values()) {
            if (account.nickName.equals(nickName)) {
                return account;
            }
        }
        return null;
    }

    public Account createAccount(String phone) {
        String code;
        do {
            code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (accountByInviteCode(code) != null);
        Account account = new Account(nextAccountId++, code);
        account.phone = phone;
        accountsByPhone.put(phone, account);
        return account;
    }

    public void changePhone(Account account, String phone) {
        accountsByPhone.remove(account.phone);
        account.phone = phone;
        accountsByPhone.put(phone, account);
    }

    /** Opens a session and returns its token. */
    public String login(Account account) {
        String token = randomText("0123456789abcdef", 32);
        sessions.put(token, account);
        return token;
    }

    public Account session(String token) {
        return sessions.get(token);
    }

    public void logout(String token) {
        sessions.remove(token);
    }

    /**
     * "Sends" a 6-digit code for a phone and purpose: it is printed and kept for smsCode. Fails
     * with 40011 while the last one is younger than RESEND_SECONDS.
     */
    public String sendCode(String phone, String type) {
        Code last = codes.get(phone + "|" + type);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < RESEND_SECONDS * 1000L) {
            throw new Call.Fail(40011, "A code was sent less than " + RESEND_SECONDS + " s ago");
        }
        String code = randomText("0123456789", 6);
        codes.put(phone + "|" + type, new Code(code, now));
        System.out.println("[stand-in] SMS to " + phone + " (" + type + "): " + code);
        return code;
    }

    /** The code last sent for a phone and purpose, or null. */
    public String sentCode(String phone, String type) {
        Code code = codes.get(phone + "|" + type);
        return code == null ? null : code.code;
    }

    /** Whether the code matches the last one sent; a used code is dropped when consume is set. */
    public boolean checkCode(String phone, String type, String code, boolean consume) {
        String sent = sentCode(phone, type);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        if (consume) {
            codes.remove(phone + "|" + type);
        }
        return true;
    }

    /** A risk-check id (checkRisk.do) that one login may present. */
    public String newRiskId() {
        String id = randomText("0123456789abcdef", 24);
        riskIds.add(id);
        return id;
    }

    public boolean takeRiskId(String id) {
        return riskIds.remove(id);
    }

    /** Keeps an uploaded file and returns its number. */
    public int keepUpload(Call.Upload file) {
        uploads.add(file);
        return uploads.size();
    }

    /** The file kept under a number, or null. */
    public Call.Upload upload(int number) {
        return number >= 1 && number <= uploads.size() ? uploads.get(number - 1) : null;
    }

    public String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /**
     * The stand-in's time in milliseconds: the real time plus what tests advanced it by. Daily
     * things (finance profits, treasures, sign-in, pet prizes) and brushing orders follow it.
     */
    public static long millis() {
        return System.currentTimeMillis() + clockOffset;
    }

    static void advanceClock(long millis) {
        clockOffset += millis;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis()));
    }
}
