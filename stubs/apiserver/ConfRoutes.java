/*
 * Part of the API server stand-in (see ApiServer): the app version and the shared configuration.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

class ConfRoutes {

    private final ApiServer server;

    ConfRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        final ServerData data = server.data;
        server.route("Others/version", params -> {
            JSONObject info = new JSONObject();
            info.put("newVer", data.releaseVersion);
            info.put("available", String.valueOf(data.releaseAvailable));
            info.put("downloadUrl", data.releaseUrl);
            return ApiServer.ok(info);
        });
        server.route("Conf/getConf", params -> {
            JSONObject info = new JSONObject();
            info.put("Gov", data.govCategories);
            info.put("PublicBuild", data.publicBuilds);
            info.put("payFees", data.payFees);
            info.put("warning", data.warning);
            return ApiServer.ok(info);
        });
    }
}
