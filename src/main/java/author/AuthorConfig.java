package author;

import app.api.ApiEndpoints;
import app.api.SignedApiRequest;
import callback.Callback;

/**
 * The poets list by initial (/poetry/getAllAuthor) and the list version the bootstrap reports.
 */
public class AuthorConfig {
    public static int authorVersion = 0;

    public static void setAuthorVersion(int version) {
        authorVersion = version;
    }

    public static int getAuthorVersion() {
        return authorVersion;
    }

    /**
     * Passes the response body, or null on error.
     */
    public static void fetchAuthorList(Callback<String> callback) {
        SignedApiRequest.newInstance()
                .setUrl(ApiEndpoints.POETRY_ALL_AUTHORS)
                .withCallback((e, result) -> callback.invoke(e == null ? result : null))
                .get()
                .execute();
    }
}
