/*
 * Declares the Retrofit endpoints that RestClient calls. Each method takes the full request URL
 * through @Url and extra headers through @HeaderMap. Every method but download returns the body as
 * a String; download returns the raw streamed body.
 */
package app.net2;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RestService {
    /**
     * Form-encoded POST. Retrofit rejects null values in field and query maps, which is why
     * RestClient.addParam removes a key rather than storing null.
     */
    @FormUrlEncoded
    @POST
    Call<String> postForm(@Url String url,
                          @FieldMap Map<String, Object> params,
                          @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @PUT
    Call<String> putForm(@Url String url,
                         @FieldMap Map<String, Object> params,
                         @HeaderMap Map<String, String> headers);

    /**
     * Same shape as postJson. The body's own media type decides the Content-Type that is sent.
     */
    @POST
    Call<String> postBody(@Url String url, @Body RequestBody requestBody, @HeaderMap Map<String, String> headers);

    @POST
    Call<String> postJson(@Url String url, @Body RequestBody requestBody, @HeaderMap Map<String, String> headers);

    /**
     * Params go into the query string; no body is sent.
     */
    @DELETE
    Call<String> delete(@Url String url, @QueryMap Map<String, Object> params,
                        @HeaderMap Map<String, String> headers);

    /**
     * Each map key becomes the part's form-data name, which RestClient.addFormFile uses to carry a
     * filename.
     */
    @Multipart
    @POST
    Call<String> uploadParts(@Url String url, @PartMap Map<String, RequestBody> parts,
                             @HeaderMap Map<String, String> headers);

    @Multipart
    @POST
    Call<String> uploadFile(@Url String url, @Part MultipartBody.Part file,
                            @HeaderMap Map<String, String> headers);

    @GET
    Call<String> get(@Url String url, @QueryMap Map<String, Object> params,
                     @HeaderMap Map<String, String> headers);

    /**
     * Streaming stops Retrofit from buffering the whole body in memory, so the reader must consume
     * and close it.
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url, @QueryMap Map<String, Object> params,
                                @HeaderMap Map<String, String> headers);
}
