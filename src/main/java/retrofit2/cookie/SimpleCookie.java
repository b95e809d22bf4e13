/*
 * Cookie jar that keeps every cookie in one synchronized list. A save replaces matching cookies,
 * and each load first purges expired ones, then returns those that match the URL.
 */
package retrofit2.cookie;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class SimpleCookie implements CookieJar {
    /**
     * Holds cookies for all hosts; only the matches filter in loadForRequest separates them.
     */
    private List<Cookie> cookieList = new Vector<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A cookie replaces a stored one with the same name, domain and path.
        cookieList.removeIf(o -> cookies.stream().anyMatch(c -> c.name().equals(o.name())
                && c.domain().equals(o.domain()) && c.path().equals(o.path())));
        cookieList.addAll(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        cookieList.removeIf(c -> c.expiresAt() < now);
        // Filters a copy, so a concurrent save cannot disturb the stream.
        return new ArrayList<>(cookieList).stream()
                .filter(c -> c.matches(url))
                .collect(Collectors.toList());
    }

    public static SimpleCookie create() {
        return new SimpleCookie();
    }


}
