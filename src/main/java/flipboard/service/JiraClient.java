package flipboard.service;

import java.util.List;

import flipboard.io.NetworkManager;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The issue tracker's user search, which the report-issue screen uses to suggest e-mail
 * addresses. It is asked through the app's server (server_baseurl), like every other request.
 */
public class JiraClient {

    public static class User {
        public String name;
        public String displayName;
        public String emailAddress;
    }

    public interface Jira {
        @GET("rest/api/2/user/search")
        Observable<List<User>> findUser(@Query("username") String username);
    }

    private static Jira jira;

    public static synchronized Jira getJira() {
        if (jira == null) {
            jira = FlapClient.createRetrofitBuilder(NetworkManager.instance.client, true)
                    .build()
                    .create(Jira.class);
        }
        return jira;
    }
}
