/*
 * Part of the API server stand-in (see ApiServer): contacts, blacklist, account cards and friend search.
 */
package apiserver;

public class ContactsRoutes {

    private final ApiServer server;

    ContactsRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
