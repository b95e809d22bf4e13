/*
 * Builds and caches one Retrofit service proxy per interface class. create sets up an OkHttp
 * client, with a SimpleCookie jar when persistCookie is true, and a Retrofit instance, with a
 * Fastjson converter when responseJsonConverter is true. It then stores the resulting API in a
 * shared concurrent map keyed by the class. get later reads the proxy back from that map, so
 * create must run first for each class.
 */
package retrofit2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.cookie.SimpleCookie;

public class API<T> {

    private SimpleCookie cookieJar;
    /**
     * The Retrofit-generated proxy that implements the service interface; it is set once, in the
     * constructor.
     */
    public T I;

    private API(boolean persistCookie, String baseUrl, boolean responseJsonConverter, Class<T> classType) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        if (persistCookie) {
            cookieJar = SimpleCookie.create();
            httpClientBuilder.cookieJar(cookieJar);
        }

        OkHttpClient httpClient = httpClientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl);

        if (responseJsonConverter) {
            retrofitBuilder.addConverterFactory(FastJsonConverterFactory.create());
        }

        Retrofit retrofit = retrofitBuilder.client(httpClient)
                .build();

        I = retrofit.create(classType);
    }

    /**
     * Returns null when the instance was built with persistCookie false. The unchecked cast lets
     * callers choose the jar type, and asking for a type other than SimpleCookie fails with
     * ClassCastException at the call site.
     */
    public <U extends CookieJar> U getCookieJar() {
        return (U) cookieJar;
    }

    /**
     * A nested holder, so the map is created only on first use, through the JVM's lazy class
     * initialization.
     */
    private static class APIHolder {
        private static Map<Class<?>, API<?>> apiHolderMap = new ConcurrentHashMap<>();
    }

    public static <T> API<T> create(String baseUrl, Class<T> cls) {
        return create(false, baseUrl, false, cls);
    }

    public static <T> API<T> create(boolean persistCookie, String baseUrl, Class<T> cls) {
        return create(persistCookie, baseUrl, false, cls);
    }

    public static <T> API<T> create(String baseUrl, boolean responseJsonConverter, Class<T> cls) {
        return create(false, baseUrl, responseJsonConverter, cls);
    }

    /**
     * The cache key is the class alone, so a second call for the same class returns the first
     * instance and ignores its own baseUrl and flags.
     */
    public static <T> API<T> create(boolean persistCookie, String baseUrl, boolean responseJsonConverter, Class<T> cls) {
        @SuppressWarnings("unchecked")
        API<T> api = (API<T>) APIHolder.apiHolderMap.get(cls);
        if (api == null) {
            api = new API<>(persistCookie, baseUrl, responseJsonConverter, cls);
            // If two threads race, both may build an API, but putIfAbsent keeps only the first one
            // stored, and both callers return that one.
            API<?> cached = APIHolder.apiHolderMap.putIfAbsent(cls, api);
            if (cached != null) api = (API<T>) cached;
        }
        return api;
    }

    public static <T> T get(Class<T> cls) {
        @SuppressWarnings("unchecked")
        T v = ((API<T>) APIHolder.apiHolderMap.get(cls)).I;
        return v;
    }


}
