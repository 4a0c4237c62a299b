/*
 * Part of the API server stand-in (see ApiServer): sign-up, sign-in and SMS codes.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

class AccountRoutes {

    private final ApiServer server;

    AccountRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        final ServerData data = server.data;
        server.route("Others/sendSms", params -> {
            String mobile = params.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return ApiServer.fail(400, "手机号码不正确");
            }
            data.sendSms(mobile, params.get("type"));
            return ApiServer.ok("");
        });
        server.route("Others/seachVerifyCode", params -> data.smsCodeMatches(params.get("mobile"), params.get("type"),
                params.get("mobileVerifyCode")) ? ApiServer.ok("") : ApiServer.fail(400, "验证码错误"));
        server.route("Account/login", params -> {
            JSONObject login = data.logins.get(String.valueOf(params.get("acc")));
            if (login == null || !login.getString("password").equals(params.get("password"))) {
                return ApiServer.fail(400, "账号或密码错误");
            }
            return ApiServer.ok(data.accountInfo(login));
        });
        server.route("Account/reg", params -> {
            String mobile = params.get("mobile");
            if (!data.smsCodeMatches(mobile, "1", params.get("mobileVerifyCode"))) {
                return ApiServer.fail(400, "验证码错误");
            }
            if (data.logins.containsKey(mobile)) {
                return ApiServer.fail(400, "该手机号已注册");
            }
            JSONObject person = data.newRole(data.newLogin(mobile, params.get("password")), ServerData.PERSON, params.get("name"));
            person.put("sex", params.get("sex"));
            JSONObject info = new JSONObject();
            info.put("person", person);
            return ApiServer.ok(info);
        });
    }
}
