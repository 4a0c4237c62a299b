/*
 * Part of the API server stand-in (see ApiServer): categories, company lists, search, gov offices, facilities and nearby.
 */
package apiserver;

public class DiscoverRoutes {

    private final ApiServer server;

    DiscoverRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
