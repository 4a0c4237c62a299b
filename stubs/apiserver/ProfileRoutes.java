/*
 * Part of the API server stand-in (see ApiServer): own profiles, settings and uploads.
 * A change is written into the caller's role JSON (ServerData.roles), so later sign-ins and
 * Role/getSingleRoleInfo read it back.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileRoutes {

    /** Fields each kind of role may change about itself. */
    private static final List<String> PERSON_FIELDS = Arrays.asList("name", "signer", "pic", "sex", "provinceName",
            "cityName", "lat", "lng", "birthday", "star", "affective");
    private static final List<String> COMPANY_FIELDS = Arrays.asList("name", "pic", "mainBusiness", "address",
            "categoryIds", "categoryNames", "lat", "lng", "deputy", "regCapital", "tel", "email", "fax", "intro",
            "workTime", "companyType", "companyOwner");
    private static final List<String> GOV_FIELDS = Arrays.asList("name", "pic", "dept", "mainWork", "address",
            "deputy", "tel", "email", "fax", "lat", "lng", "intro", "workTime");
    /** Fields the app sends as numbers and reads back as numbers. */
    private static final List<String> NUMBERS = Arrays.asList("lat", "lng", "birthday", "companyType",
            "companyOwner", "noDisturb");

    private final ApiServer server;

    ProfileRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        final ServerData data = server.data;
        // Keeps each file sent and answers their URLs, in the order sent.
        server.route("Others/upload", (params, files) -> {
            if (data.caller(params) == null) {
                return ApiServer.fail(400, "请先登录");
            }
            if (files.isEmpty()) {
                return ApiServer.fail(400, "没有文件");
            }
            JSONArray urls = new JSONArray();
            for (ApiServer.Upload file : files) {
                urls.add(server.keep(file));
            }
            return ApiServer.ok(urls);
        });
        server.route("Role/changePersonInfo", params -> change(params, ServerData.PERSON, PERSON_FIELDS));
        server.route("Role/changeCompanyInfo", params -> change(params, ServerData.COMPANY, COMPANY_FIELDS));
        server.route("Role/changeGovInfo", params -> change(params, ServerData.GOV, GOV_FIELDS));
        server.route("Role/setConf", params -> change(params, 0, Arrays.asList("noDisturb", "nearVisible")));
        // The company's attribute choices, JSON [{categoryId, attrId, val: "id,id"}], kept as sent.
        server.route("Company/putAttr", params -> {
            JSONObject company = data.caller(params);
            if (company == null || company.getIntValue("type") != ServerData.COMPANY) {
                return ApiServer.fail(400, "不是企业账号");
            }
            JSONArray vals = JSON.parseArray(params.get("vals"));
            if (vals == null || vals.isEmpty()) {
                return ApiServer.fail(400, "请选择其他设置");
            }
            company.put("attrVals", vals.toJSONString());
            return ApiServer.ok("");
        });
    }

    /** Writes the fields sent into the caller's role, if it is of the type given (0: any). */
    private JSONObject change(Map<String, String> params, int type, List<String> fields) {
        JSONObject role = server.data.caller(params);
        if (role == null || type != 0 && role.getIntValue("type") != type) {
            return ApiServer.fail(400, "账号不符");
        }
        JSONObject changes = new JSONObject();
        for (String field : fields) {
            String value = params.get(field);
            if (value == null) {
                continue;
            }
            if (field.equals("name") && value.trim().isEmpty()) {
                return ApiServer.fail(400, "名称不能为空");
            }
            try {
                changes.put(field, NUMBERS.contains(field) ? (Object) Double.valueOf(value) : value);
            } catch (NumberFormatException e) {
                return ApiServer.fail(400, field + " 格式不正确");
            }
        }
        if (changes.isEmpty()) {
            return ApiServer.fail(400, "没有修改");
        }
        for (String field : changes.keySet()) {
            Object value = changes.get(field);
            role.put(field, value instanceof Double && !field.equals("lat") && !field.equals("lng")
                    ? (Object) ((Double) value).longValue() : value);
        }
        return ApiServer.ok("");
    }
}
