/*
 * Stand-in for the two SMS providers' HTTPS APIs, which cannot be reached from the project's
 * machines: Juhe's GET https://v.juhe.cn/sms/send and Aliyun's SendSms action at
 * https://dysmsapi.aliyuncs.com/. Not part of the starter; runs and tests reach it as an HTTPS
 * proxy, the starter's own addresses unchanged.
 *
 * Start: java stubs/SmsGateway.java PORT (listens on 127.0.0.1). It tunnels CONNECT alone, to TLS
 * under the key in stubs/gateway.p12, which clients trust as their trust store. It checks each request's
 * required parameters, refuses one that lacks any in that provider's JSON shape, and otherwise
 * delivers the message, which here means printing one line: provider, mobile, template, content.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SmsGateway {
    /** The lines of the messages delivered so far, as printed. */
    public static final BlockingQueue<String> DELIVERED = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + args[0]);
    }

    /** Starts the proxy on port (0 for any free one); closing the returned socket stops the gateway. */
    public static ServerSocket start(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File("stubs/gateway.p12"), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", SmsGateway::handle);
        server.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (proxy) {
                while (true) {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }).start();
        return proxy;
    }

    /** Answers a CONNECT, then passes the bytes both ways between the client and the HTTPS server. */
    private static void tunnel(Socket client, int port) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0; ) {
                head.append((char) b);
            }
            if (head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                new Thread(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException closed) {
                        // the other side closed the tunnel
                    }
                }).start();
                server.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException closed) {
            // the client went away
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String id = UUID.randomUUID().toString();
        String answer;
        if ("SendSms".equals(params.get("Action"))) {
            String missing = missing(params, "PhoneNumbers", "SignName", "TemplateCode", "AccessKeyId");
            answer = missing != null
                    ? "{\"Code\":\"Missing" + missing + "\",\"Message\":\"" + missing + " is mandatory\",\"RequestId\":\"" + id + "\"}"
                    : deliver("aliyun", params.get("PhoneNumbers"), params.get("TemplateCode"), params.get("TemplateParam"),
                            "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + id + "\",\"RequestId\":\"" + id + "\"}");
        } else if (exchange.getRequestURI().getPath().endsWith("/sms/send")) {
            String missing = missing(params, "mobile", "tpl_id", "key");
            answer = missing != null
                    ? "{\"reason\":\"missing " + missing + "\",\"result\":null,\"error_code\":10001}"
                    : deliver("juhe", params.get("mobile"), params.get("tpl_id"), params.get("tpl_value"),
                            "{\"reason\":\"success\",\"result\":{\"sid\":\"" + id + "\",\"fee\":1,\"count\":1},\"error_code\":0}");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String deliver(String provider, String mobile, String template, String content, String answer) {
        String line = provider + " " + mobile + " " + template + " " + content;
        System.out.println(line);
        DELIVERED.add(line);
        return answer;
    }

    private static String missing(Map<String, String> params, String... names) {
        for (String name : names) {
            if (params.getOrDefault(name, "").isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], UTF_8) : "");
            }
        }
        return params;
    }
}
