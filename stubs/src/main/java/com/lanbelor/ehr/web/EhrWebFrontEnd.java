package com.lanbelor.ehr.web;

import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.ehr.example.ExampleHost;
import com.lanbelor.junit.TestTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the EHR web front end that LdapLoginWebTest logs in to: the JDK's HTTP server on
 * the "spirit.ehr.login.url" of "junit.properties". GET /SpiritEHR answers the login form, whose
 * action is the login URL with a session id; the form's post logs the user in through
 * SpiritLoginClient (application SpiritEHR) and answers the SpiritEHR page, or the form again when
 * the login is refused.
 */
public class EhrWebFrontEnd {

    private static final String APPLICATION = "SpiritEHR";

    /**
     * Runs the front end with the login settings of the settings folder, until the process ends.
     */
    public static void main(String[] args) throws Exception {
        ExampleHost.configureLogin();
        System.out.println("EHR front end listening on " + start().getAddress());
    }

    /**
     * Starts the front end; logins go through the login client as it is configured.
     */
    public static HttpServer start() throws IOException {
        URL url = new URL(TestTools.readJUnitProperties("junit.properties").getProperty("spirit.ehr.login.url"));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/" + APPLICATION, EhrWebFrontEnd::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String page = loginForm();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new HashMap<String, String>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
            try {
                SpiritLoginClient.getInstance().login(form.get("form1:fuser1"), form.get("form1:fpasswd"), APPLICATION);
                page = "<html><head><title>" + APPLICATION + "</title></head><body>Logged in</body></html>";
            } catch (Exception e) {
                System.out.println("Login refused: " + e);
            }
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String loginForm() {
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        return "<html><head><title>Login</title></head><body><form id=\"form1\" method=\"post\" action=\"/" + APPLICATION + "/login.jsf;jsessionid=" + session + "\">"
                + "<input name=\"form1:fuser1\"/><input type=\"password\" name=\"form1:fpasswd\"/>"
                + "<input type=\"submit\" name=\"form1:button1\" value=\"login\"/><input type=\"hidden\" name=\"form1_hidden\" value=\"form1_hidden\"/>"
                + "</form></body></html>";
    }
}
