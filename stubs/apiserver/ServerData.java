/*
 * Part of the API server stand-in (see ApiServer): the data it holds, in memory, for one run.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ServerData {

    /** The newest release of the app: its version, whether older ones may still run, its package. */
    public String releaseVersion = "1.0";
    public boolean releaseAvailable = true;
    public String releaseUrl = "";

    /** The shared configuration: gov offices, public facilities, payment kinds, the risk warning. */
    public final JSONArray govCategories = new JSONArray();
    public final JSONArray publicBuilds = new JSONArray();
    public final JSONObject payFees = new JSONObject();
    public String warning = "请勿向陌生人转账，谨防诈骗。";

    public ServerData() {
        JSONArray govSons = new JSONArray();
        govSons.add(category("101", "公安局"));
        govSons.add(category("102", "税务局"));
        JSONObject gov = category("100", "政府部门");
        gov.put("son", govSons);
        govCategories.add(gov);
        publicBuilds.add(category("201", "公园"));
        publicBuilds.add(category("202", "医院"));
        payFees.put("id", "300");
        JSONArray fees = new JSONArray();
        fees.add(fee("301", "水费"));
        fees.add(fee("302", "电费"));
        fees.add(fee("303", "燃气费"));
        payFees.put("son", fees);
    }

    static JSONObject category(String id, String name) {
        JSONObject category = new JSONObject();
        category.put("id", id);
        category.put("categoryId", id);
        category.put("name", name);
        category.put("son", new JSONArray());
        return category;
    }

    static JSONObject fee(String id, String name) {
        JSONObject fee = new JSONObject();
        fee.put("id", id);
        fee.put("val", name);
        return fee;
    }
}
