/*
 * Cookie jar that stores cookies by domain and remembers which domains each request host has
 * received cookies for. saveFromResponse fills both maps. loadForRequest walks from the URL's host
 * to its recorded domains and returns the unexpired cookies that match the URL, and remove forgets
 * a host. Both maps are static, so every instance shares one store.
 */
package retrofit2.cookie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieManager implements CookieJar {

    /**
     * Maps a cookie domain to its cookies. The lists are Vectors, so each add or remove call is
     * synchronized.
     */
    private static final Map<String, List<Cookie>> cookieMap = new ConcurrentHashMap<>();
    /**
     * Maps a request host to the set of cookie domains seen in its responses.
     */
    private static final Map<String, Set<String>> cookieDomainMap = new ConcurrentHashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Groups this response's cookies by domain, so three cookies spread over two domains give
        // a map of two lists.
        Map<String, List<Cookie>> ckMap = cookies.stream().collect(
                Collectors.toMap(Cookie::domain, v -> {
                    List<Cookie> cookieList = new Vector<>();
                    cookieList.add(v);
                    return cookieList;
                }, (ov, nv) -> {
                    ov.addAll(nv);
                    return ov;
                })
        );

        // A cookie replaces one with the same name and path in that domain's list.
        ckMap.forEach((key, value) -> cookieMap.merge(key, value, (ov, nv) -> {
            ov.removeIf(o -> nv.stream().anyMatch(c -> c.name().equals(o.name()) && c.path().equals(o.path())));
            ov.addAll(nv);
            return ov;
        }));

        // a modifiable copy, since later responses add domains to this set
        cookieDomainMap.merge(url.host(), new ConcurrentSkipListSet<>(ckMap.keySet()), (ov, nv) -> {
            ov.addAll(nv);
            return ov;
        });

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        // An unknown host yields an empty list. Each domain list is copied before streaming so a
        // concurrent save cannot disturb iteration, and expired cookies are filtered out but stay
        // stored.
        return cookieDomainMap.getOrDefault(url.host(), new HashSet<>())
                .stream().flatMap(h -> new ArrayList<>(cookieMap.getOrDefault(h, Collections.emptyList())).stream())
                .filter(c -> c.expiresAt() >= now && c.matches(url))
                .collect(Collectors.toList());
    }

    public void remove(HttpUrl url) {
        String host = url.host();
        // Drops whole domain lists, so a domain that was also recorded under another host loses
        // its cookies for that host too.
        cookieDomainMap.getOrDefault(host, new HashSet<>()).forEach(cookieMap::remove);
        cookieDomainMap.remove(host);
    }

    public static CookieManager create() {
        return new CookieManager();
    }

}
