/*
 * Checks that SimpleCookie keeps cookies per host, lets a newer same-name cookie replace an older
 * one and skips expired ones.
 */
package retrofit2.cookie;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;

public class SimpleCookieTest {

    @Test
    public void newerReplacesOlderAndExpiredOrOtherHostCookiesAreNotReturned() {
        HttpUrl url = HttpUrl.get("http://a.example/");
        HttpUrl other = HttpUrl.get("http://b.example/");
        SimpleCookie jar = SimpleCookie.create();
        Cookie k = Cookie.parse(url, "k=v");
        Cookie s2 = Cookie.parse(url, "s=2");
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "s=1"), k, Cookie.parse(url, "e=1; Max-Age=0")));
        jar.saveFromResponse(other, Collections.singletonList(Cookie.parse(other, "o=1")));
        jar.saveFromResponse(url, Collections.singletonList(s2));
        // s=2 replaced s=1 and moved after k, e expired at once, and o=1 belongs to the other
        // host.
        assertEquals(Arrays.asList(k, s2), jar.loadForRequest(url));
    }
}
