package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The stand-in reached by the app's own host names (stubs/hosts) over http and https: an SMS code,
 * a registration, a login and getUserInfo.do answer from what was sent; a logged-out token gets 40008.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginUserInfoTest {

    private static final String B = "http://wallet.prodhost.example/wallet/app/";
    private final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    private JsonObject post(String url, String... namesAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void registerLoginAndReadUserInfo() throws Exception {
        String phone = "1380000" + System.nanoTime() % 10000;
        assertEquals(200, post(B + "user/open/sendPhoneCaptcha.do", "prefix", "+86", "phone", phone, "type", "REGISTER", "requestId", "").get("code").getAsInt());
        String code = StandIn.smsCode(phone, "REGISTER");
        JsonObject registered = post(B + "user/open/phoneRegister.do", "prefix", "+86", "phone", phone, "captcha", code,
                "loginMd5pwd", "aa11", "payMd5pwd", "bb22", "payMd5pwd2", "bb22", "agree", "1", "deviceToken", "device-1",
                "nickName", "Nick" + phone, "inviteCode", "");
        assertEquals(200, registered.get("code").getAsInt());

        JsonObject wrong = post(B + "user/open/userLogin.do", "phone", phone, "loginMd5pwd", "xx", "requestId", "", "deviceToken", "device-1");
        assertNotEquals(200, wrong.get("code").getAsInt());
        JsonObject login = post(B + "user/open/userLogin.do", "phone", phone, "loginMd5pwd", "aa11", "requestId", "", "deviceToken", "device-1");
        String token = login.getAsJsonObject("result").get("token").getAsString();
        assertNotEquals(registered.getAsJsonObject("result").get("token").getAsString(), token);

        JsonObject info = post(B + "user/getUserInfo.do", "token", token).getAsJsonObject("result");
        assertEquals(phone, info.get("phone").getAsString());
        assertEquals("Nick" + phone, info.get("nickName").getAsString());

        post(B + "user/logout.do", "token", token);
        JsonObject expired = post(B + "user/getUserInfo.do", "token", token);
        assertEquals(40008, expired.get("code").getAsInt());
        assertTrue(expired.get("result").isJsonObject());

        assertEquals(200, post("https://ping.exchange.example/wallet/util/open/ping.do").get("code").getAsInt());
    }
}
