/*
 * Part of the API server stand-in (see ApiServer): push message records, offers (ads) and open cities.
 */
package apiserver;

public class PushRoutes {

    private final ApiServer server;

    PushRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
