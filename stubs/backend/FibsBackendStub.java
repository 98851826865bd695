/*
 * Data, Customer, Device and Installment mirror the JSON file for Gson, and handle picks a call by
 * the path's suffix. Session tokens live only in the in-memory sessions map. login fills that map,
 * and session reads it for the two loan calls, so a restarted stub rejects every token issued
 * before.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the loan backend that FibsNetApi calls, which cannot be had here. It listens on
 * 127.0.0.1 and answers the app's three calls from a JSON data file of customers, their devices and
 * the devices' installments (stubs/backend/sample-data.json shows the form):
 * <ul>
 * <li>POST istment/customer/login: checks the portal's sign-in token of the account and issues a
 * session token (result 1 for an unknown token, 2 for another company, 3 for a disabled account);</li>
 * <li>POST istclient/customer/loan/queryDevice: the devices of the session's customer;</li>
 * <li>POST istclient/customer/loan/queryInstallment?deviceId=N: that device's installments, with
 * overdue and pay state worked out at the time of the request (11 when the device is not the
 * customer's).</li>
 * </ul>
 * The two loan calls answer result 1 to a token it did not issue, or one that does not belong to the
 * cusId header. Run: {@code java backend.FibsBackendStub PORT DATA_FILE} (port 0 takes a free one).
 */
public class FibsBackendStub {

    static class Data {
        List<Customer> customers = new ArrayList<>();
    }

    static class Customer {
        int cusId;
        int companyId;
        String accountId;
        String account;
        String signInToken;
        boolean disabled;
        String timeZone;
        List<Device> devices = new ArrayList<>();
    }

    static class Device {
        int id;
        String model;
        String specs;
        String color;
        String imei1;
        String imei2;
        long addDate;
        List<Installment> installments = new ArrayList<>();
    }

    static class Installment {
        long id;
        double payMoney;
        double principalMoney;
        double overdueFee;
        double payment;
        String moneyUnit;
        long payFrom;
        long payTo;
    }

    private static final long SESSION_MILLIS = TimeUnit.DAYS.toMillis(7);

    private final Gson gson = new Gson();
    private final Data data;
    /** Issued session token to the customer it was issued to. */
    private final Map<String, Customer> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private FibsBackendStub(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static FibsBackendStub start(int port, Path dataFile) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        FibsBackendStub stub = new FibsBackendStub(data, port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        FibsBackendStub stub = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("backend stand-in on " + stub.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object answer;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = result(10, "POST only");
        } else if (path.endsWith("/istment/customer/login")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = login(gson.fromJson(body, JsonObject.class));
        } else if (path.endsWith("/istclient/customer/loan/queryDevice")) {
            Customer customer = session(exchange);
            answer = customer == null ? result(1, "token out of date") : devices(customer);
        } else if (path.endsWith("/istclient/customer/loan/queryInstallment")) {
            Customer customer = session(exchange);
            answer = customer == null ? result(1, "token out of date")
                    : installments(customer, queryParameter(exchange, "deviceId"));
        } else {
            status = 404;
            answer = result(10, "no such call");
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> login(JsonObject request) {
        String token = string(request, "token");
        String accountId = string(request, "accountId");
        Customer customer = null;
        for (Customer c : data.customers) {
            if (c.accountId != null && c.accountId.equals(accountId) && c.signInToken != null && c.signInToken.equals(token)) {
                customer = c;
            }
        }
        if (customer == null) return result(1, "unknown sign-in token");
        if (!request.has("companyId") || request.get("companyId").getAsInt() != customer.companyId) {
            return result(2, "account of another company");
        }
        if (customer.disabled) return result(3, "account disabled");

        String session = UUID.randomUUID().toString();
        sessions.put(session, customer);
        long now = System.currentTimeMillis();
        Map<String, Object> answer = result(0, "ok");
        answer.put("token", session);
        answer.put("cusId", customer.cusId);
        answer.put("expireDate", now + SESSION_MILLIS);
        answer.put("timeNow", now);
        answer.put("timeZone", customer.timeZone != null ? customer.timeZone : TimeZone.getDefault().getID());
        return answer;
    }

    private Customer session(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        String cusId = exchange.getRequestHeaders().getFirst("cusId");
        Customer customer = token != null ? sessions.get(token) : null;
        return customer != null && String.valueOf(customer.cusId).equals(cusId) ? customer : null;
    }

    private Map<String, Object> devices(Customer customer) {
        List<Map<String, Object>> content = new ArrayList<>();
        for (Device d : customer.devices) {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("id", d.id);
            device.put("model", d.model);
            device.put("specs", d.specs);
            device.put("color", d.color);
            device.put("imei1", d.imei1);
            device.put("imei2", d.imei2);
            device.put("addDate", d.addDate);
            content.add(device);
        }
        Map<String, Object> answer = result(0, "ok");
        answer.put("content", content);
        return answer;
    }

    private Map<String, Object> installments(Customer customer, String deviceId) {
        Device device = null;
        for (Device d : customer.devices) {
            if (String.valueOf(d.id).equals(deviceId)) device = d;
        }
        if (device == null) return result(11, "no such loan");

        long now = System.currentTimeMillis();
        List<Map<String, Object>> content = new ArrayList<>();
        for (Installment i : device.installments) {
            double owed = i.payMoney + i.overdueFee - i.payment;
            Map<String, Object> installment = new LinkedHashMap<>();
            installment.put("id", i.id);
            installment.put("payMoney", i.payMoney);
            installment.put("principalMoney", i.principalMoney);
            installment.put("overdueFee", i.overdueFee);
            installment.put("payment", i.payment);
            installment.put("moneyUnit", i.moneyUnit);
            installment.put("overdue", i.payTo < now && owed > 0 ? 1 : 0);
            installment.put("payState", owed <= 0 ? 2 : i.payment > 0 ? 1 : 0);
            installment.put("payFrom", i.payFrom);
            installment.put("payTo", i.payTo);
            content.add(installment);
        }
        Map<String, Object> answer = result(0, "ok");
        answer.put("content", content);
        return answer;
    }

    private static Map<String, Object> result(int result, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("msg", msg);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }
}
