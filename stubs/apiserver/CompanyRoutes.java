/*
 * Part of the API server stand-in (see ApiServer): departments, company staff (kefu) and photo albums.
 */
package apiserver;

public class CompanyRoutes {

    private final ApiServer server;

    CompanyRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
