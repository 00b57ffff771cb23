package flipboard.service;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import flipboard.io.NetworkManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The issue tracker's user search, which the report-issue screen uses to suggest e-mail
 * addresses, and the filing of the screen's reports. It is asked through the app's server (server_baseurl), like every other request.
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

        /** Files an issue; the answer carries its key (as "AND-123"). */
        @POST("rest/api/2/issue")
        Observable<Map<String, Object>> createIssue(@Body Map<String, Object> issue);

        @Multipart
        @POST("rest/api/2/issue/{key}/attachments")
        Observable<ResponseBody> addAttachment(@Header("X-Atlassian-Token") String check, @Path("key") String key, @Part MultipartBody.Part file);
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

    /**
     * Files the report in the project (its key) as the issue type (its id); the reporter, locale,
     * reproducibility and the AML details go into the description. The screenshot, when there is
     * one, is attached. The callback gets the new issue's key, or the failure, on the main thread.
     */
    public static void reportIssue(String project, String summary, String issueType, String email, String description, String locale,
                                   String reproducibility, String flipmagPartnerId, String amlUrl, String feedId, String feedData,
                                   String itemData, final File screenshot, final Flap.TypedResultObserver<String> callback) {
        StringBuilder text = new StringBuilder(description).append("\n\nReporter: ").append(email)
                .append("\nLocale: ").append(locale).append("\nReproducibility: ").append(reproducibility);
        String[][] aml = {{"Flipmag partner", flipmagPartnerId}, {"AML url", amlUrl}, {"Feed", feedId}, {"Feed data", feedData}, {"Item data", itemData}};
        for (String[] line : aml) {
            if (line[1] != null) {
                text.append("\n").append(line[0]).append(": ").append(line[1]);
            }
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("project", java.util.Collections.singletonMap("key", project));
        fields.put("issuetype", java.util.Collections.singletonMap("id", issueType));
        fields.put("summary", summary);
        fields.put("description", text.toString());
        getJira().createIssue(java.util.Collections.<String, Object>singletonMap("fields", fields))
                .flatMap(result -> {
                    final String key = String.valueOf(result.get("key"));
                    if (screenshot == null) {
                        return Observable.just(key);
                    }
                    MultipartBody.Part file = MultipartBody.Part.createFormData("file", screenshot.getName(), RequestBody.create(MediaType.parse("image/jpeg"), screenshot));
                    return getJira().addAttachment("no-check", key, file).map(body -> key);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::notifySuccess, error -> callback.notifyFailure(error.getMessage()));
    }
}
