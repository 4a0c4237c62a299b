/*
 * Part of the API server stand-in (see ApiServer): friend circle posts, likes, collects and comments.
 */
package apiserver;

public class FriendCircleRoutes {

    private final ApiServer server;

    FriendCircleRoutes(ApiServer server) {
        this.server = server;
    }

    void register() {
    }
}
