/*
 * Creates and caches the process-wide RestService that RestClient uses. getService builds it on
 * first use from the shared OkHttpClient in ClientHolder. That client is created only when the
 * nested class is first touched, with a short connect timeout, longer read and write timeouts, and
 * the connection specs from configureTls. setService can replace the cached instance.
 * loadCertificates reads X.509 certificates from assets, and createSslBuilder builds a client on
 * the platform's default trust manager; both are standalone helpers.
 */
package app.net2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class RestCreator {
    public static final String TAG = "RestCreator";
    /**
     * Volatile, so the unlocked read in getService sees a fully published instance built on
     * another thread.
     */
    public static volatile RestService service;

    /**
     * The JVM initializes this class on first access, so CLIENT is created lazily and
     * thread-safely without explicit locking.
     */
    public static final class ClientHolder {
        public static final OkHttpClient CLIENT;

        static {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);

            CLIENT = configureTls(builder).build();
        }

        public static OkHttpClient getClient() {
            return CLIENT;
        }
    }


    public static RestService createService(@Nullable OkHttpClient client) {
        // A null client means the shared default. A given client is used as is; configureTls is
        // not applied to it here.
        OkHttpClient finalClient = client != null ? client : ClientHolder.getClient();

        // Every RestService method takes a full @Url, which Retrofit resolves against this base,
        // so only a relative URL would go to this host. The scalars converter is why responses
        // arrive as String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1")
                .client(finalClient)
                // Results are delivered on the main thread, as Retrofit does on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit.create(RestService.class);
    }

    /**
     * Allows TLS connections limited to the listed versions, and also plain-text HTTP. Without the
     * CLEARTEXT spec, OkHttp refuses http URLs.
     */
    public static OkHttpClient.Builder configureTls(OkHttpClient.Builder builder) {
        List<ConnectionSpec> specs = Arrays.asList(
                new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                        .allEnabledCipherSuites()
                        .build(),
                new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
                        .build()
        );
        builder.connectionSpecs(specs);
        return builder;
    }

    /**
     * Reads every file under the assets folder (default "certs") as an X.509 certificate. Any
     * failure, even one bad file, returns null rather than a partial list. An empty folder gives
     * an empty list.
     */
    @Nullable
    public static ArrayList<Certificate> loadCertificates(Context context, @Nullable final String filePath) {
        final ArrayList<Certificate> result = new ArrayList<>();
        try {
            String folder = filePath != null ? filePath : "certs";
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");
            AssetManager assetManager = context.getAssets();
            for (String file : assetManager.list(folder)) {
                String path = folder + "/" + file;
                try (InputStream stream = assetManager.open(path)) {
                    final Certificate certificate = factory.generateCertificate(stream);
                    result.add(certificate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * Returns null if creating the trust manager or SSL context throws. If no X509TrustManager is
     * found, the builder comes back without a custom socket factory.
     */
    @Nullable
    public static OkHttpClient.Builder createSslBuilder(@Nullable Context context, @Nullable String filePath) {
        OkHttpClient.Builder builder = configureTls(new OkHttpClient.Builder());

        try {
            // Use the platform's default trust store to verify server certificates
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return builder;
    }


    /**
     * Double-checked locking: the outer check skips the monitor once the service exists. The inner
     * check stops two threads that both saw null from each building a service.
     */
    public static RestService getService() {
        if (service == null) {
            synchronized (RestCreator.class) {
                if (null == service) {
                    service = createService(null);
                }
            }
        }


        return service;
    }

    /**
     * Passing null makes the next getService call build a new default service.
     */
    public static void setService(RestService restService) {
        RestCreator.service = restService;
    }
}
