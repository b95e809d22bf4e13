/*
 * Checks API against a MockWebServer: each test queues canned responses, makes calls through the
 * service object API returns, then takes the recorded requests in arrival order to check paths and
 * Cookie headers, along with JSON decoding and instance caching.
 */
package retrofit2;

import static org.junit.Assert.*;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Rule;
import org.junit.Test;
import retrofit2.cookie.SimpleCookie;
import retrofit2.http.GET;

public class APITest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    // API caches by interface class for the whole JVM, so each test has its own interface.
    interface Plain { @GET("a/b") Call<ResponseBody> call(); }
    interface Kept { @GET("c") Call<ResponseBody> call(); }
    interface Json { @GET("j") Call<Item> call(); }
    interface Cached { @GET("x") Call<ResponseBody> call(); }

    public static class Item {
        public String name;
        public int n;
    }

    @Test
    public void plainCreateCallsUnderBaseUrlAndKeepsNoCookie() throws Exception {
        server.enqueue(new MockResponse().setHeader("Set-Cookie", "s=1").setBody("hi"));
        server.enqueue(new MockResponse());
        API<Plain> api = API.create(server.url("/v1/").toString(), Plain.class);
        // The relative path a/b resolves under /v1/, giving the /v1/a/b checked below.
        assertEquals("hi", api.I.call().execute().body().string());
        api.I.call().execute();
        assertEquals("/v1/a/b", server.takeRequest().getPath());
        // The second request carries no Cookie even though the first response set s=1.
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertNull(api.getCookieJar());
    }

    @Test
    public void persistCookieSendsTheNewestCookieBack() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=1").addHeader("Set-Cookie", "lang=en"));
        server.enqueue(new MockResponse().setHeader("Set-Cookie", "sid=2"));
        server.enqueue(new MockResponse());
        API<Kept> api = API.create(true, server.url("/").toString(), Kept.class);
        for (int i = 0; i < 3; i++) api.I.call().execute();
        assertNull(server.takeRequest().getHeader("Cookie"));
        // Trace: the first response set sid=1 and lang=en, so the second request sends both; the
        // second response sets sid=2, which replaces sid=1 and now follows lang=en in the third
        // request.
        assertEquals("sid=1; lang=en", server.takeRequest().getHeader("Cookie"));
        assertEquals("lang=en; sid=2", server.takeRequest().getHeader("Cookie"));
        assertTrue(api.getCookieJar() instanceof SimpleCookie);
    }

    @Test
    public void jsonConverterDecodesTypedObject() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"a\",\"n\":2}"));
        // The body {"name":"a","n":2} is decoded into Item's public fields.
        Item item = API.create(server.url("/").toString(), true, Json.class).I.call().execute().body();
        assertEquals("a", item.name);
        assertEquals(2, item.n);
    }

    @Test
    public void getAndLaterCreateReturnTheCachedService() {
        API<Cached> api = API.create(server.url("/").toString(), Cached.class);
        assertSame(api.I, API.get(Cached.class));
        // Once an interface is cached, a later create with another base URL and flag returns that
        // same instance.
        assertSame(api, API.create(true, server.url("/other/").toString(), Cached.class));
    }
}
