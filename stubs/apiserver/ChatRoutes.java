/*
 * Part of the API server stand-in (see ApiServer): customer service assignment for company chats.
 */
package apiserver;

public class ChatRoutes {

    private final ApiServer server;

    ChatRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
