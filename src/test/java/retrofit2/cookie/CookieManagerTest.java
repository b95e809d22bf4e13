/*
 * Checks CookieManager as an OkHttp cookie jar: cookies saved through one instance are loaded
 * through another, are kept per host, are replaced by name, drop out once expired and are cleared
 * by remove.
 */
package retrofit2.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;

// The store is static, so each test uses hosts of its own.
public class CookieManagerTest {

    @Test
    public void storeIsSharedAndKeptPerHost() {
        HttpUrl url = HttpUrl.get("http://shared.example/");
        Cookie c = Cookie.parse(url, "s=1");
        new CookieManager().saveFromResponse(url, Collections.singletonList(c));
        // The cookie was saved through new CookieManager() yet is loaded through a separate
        // create() instance.
        assertEquals(Collections.singletonList(c), CookieManager.create().loadForRequest(url));
        assertTrue(CookieManager.create().loadForRequest(HttpUrl.get("http://unrelated.example/")).isEmpty());
    }

    @Test
    public void sameNameReplacesAndExpiredIsFiltered() {
        HttpUrl url = HttpUrl.get("http://replace.example/");
        CookieManager jar = CookieManager.create();
        Cookie n = Cookie.parse(url, "n=2");
        Cookie m3 = Cookie.parse(url, "m=3");
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "m=1"), n));
        jar.saveFromResponse(url, Arrays.asList(m3, Cookie.parse(url, "e=1; Max-Age=0")));
        // Trace: m=1 and n=2 are saved, then m=3 replaces m=1 and goes after n, while e with
        // Max-Age=0 is expired and not returned, leaving n then m=3.
        assertEquals(Arrays.asList(n, m3), jar.loadForRequest(url));
    }

    @Test
    public void removeForgetsTheHostsCookies() {
        HttpUrl url = HttpUrl.get("http://removed.example/");
        CookieManager jar = CookieManager.create();
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "r=1")));
        jar.remove(url);
        assertTrue(jar.loadForRequest(url).isEmpty());
    }
}
