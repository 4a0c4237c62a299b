/*
 * Part of the API server stand-in (see ApiServer): own profiles, settings and uploads.
 */
package apiserver;

public class ProfileRoutes {

    private final ApiServer server;

    ProfileRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
