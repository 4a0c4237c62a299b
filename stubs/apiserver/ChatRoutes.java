/*
 * Part of the API server stand-in (see ApiServer): customer service assignment for company chats.
 * A user who talks to a company is served by one kefu (an office role whose linkId is the company
 * and deptId the chosen department, not switched off: status "2", nor resting: restStatus "2"):
 * the one already serving the user there, else the one serving fewest users.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ChatRoutes {

    /** One open service: a kefu serving a user for a company. */
    public static class Service {
        public final int user, kefu, company;

        Service(int user, int kefu, int company) {
            this.user = user;
            this.kefu = kefu;
            this.company = company;
        }
    }

    private final ApiServer server;
    /** The open services. */
    public final List<Service> services = new ArrayList<Service>();

    ChatRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.route("Service/getCustomerService", params -> {
            JSONObject caller = server.data.caller(params);
            if (caller == null) {
                return ApiServer.fail(400, "请先登录");
            }
            String toUid = params.get("toUid");
            String deptId = params.get("deptId");
            JSONObject kefu = assign(caller.getIntValue("uid"), toUid, deptId);
            if (kefu == null) {
                return ApiServer.fail(400, "暂无客服在线");
            }
            JSONObject info = new JSONObject();
            info.put("uid", kefu.getIntValue("uid"));
            info.put("name", kefu.getString("name"));
            info.put("pic", kefu.getString("pic"));
            info.put("deptName", kefu.getString("deptName"));
            info.put("job", kefu.getString("job"));
            return ApiServer.ok(info);
        });
    }

    private JSONObject assign(int user, String company, String deptId) {
        synchronized (services) {
            JSONObject best = null;
            int bestLoad = 0;
            for (JSONObject role : server.data.roles.values()) {
                if (role.getIntValue("type") != ServerData.OFFICE || !String.valueOf(role.get("linkId")).equals(company)
                        || !String.valueOf(role.get("deptId")).equals(deptId) || "2".equals(role.getString("status"))
                        || "2".equals(role.getString("restStatus"))) {
                    continue;
                }
                int load = 0;
                for (Service service : services) {
                    if (service.kefu == role.getIntValue("uid")) {
                        if (service.user == user) {
                            return role;
                        }
                        load++;
                    }
                }
                if (best == null || load < bestLoad
                        || load == bestLoad && role.getIntValue("uid") < best.getIntValue("uid")) {
                    best = role;
                    bestLoad = load;
                }
            }
            if (best != null) {
                services.add(new Service(user, best.getIntValue("uid"), Integer.parseInt(company)));
            }
            return best;
        }
    }
}
