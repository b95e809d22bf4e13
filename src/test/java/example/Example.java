/*
 * Starts a local JDK HTTP server that answers any path with a JSON Reply echoing the request's
 * Cookie header and setting a visitor cookie. It then calls that server twice through the service
 * API provides for Svc, so the two printed replies show whether that cookie came back.
 */
package example;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import retrofit2.API;
import retrofit2.Call;
import retrofit2.http.GET;

public class Example {

    public interface Svc {
        @GET("hello")
        Call<Reply> hello();
    }

    public static class Reply {
        public String message;
        public String cookie;

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Reply reply = new Reply();
            reply.message = "hello";
            reply.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "visitor=42; Path=/");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Headers must be added before this call, and the length fixes the body size to the
            // JSON bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            API.create(true, "http://127.0.0.1:" + server.getAddress().getPort() + "/", true, Svc.class);
            System.out.println(API.get(Svc.class).hello().execute().body());
            System.out.println(API.get(Svc.class).hello().execute().body());
        } finally {
            server.stop(0);
        }
    }
}
