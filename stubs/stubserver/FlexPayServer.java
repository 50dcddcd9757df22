// Stand-in for FlexPay (a billing service this machine cannot reach), plain, on 127.0.0.1: it
// checks the merchant's token and the request, keeps the orders and answers every order unpaid;
// only a test's own call to markPaid marks one paid.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FlexPayServer {
    private final HttpServer server;
    private final String token;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger lastOrder = new AtomicInteger();

    /**
     * Port 0 takes a free port; token is the merchant's API token that requests must carry.
     */
    public FlexPayServer(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/card/pay", this::cardPayment);
        server.createContext("/card/checkout/", this::checkoutPage);
        server.createContext("/mobile/paymentService", this::mobilePayment);
        server.createContext("/mobile/check/", this::check);
        server.start();
    }

    /**
     * What the app stores as FLEX_CARD_API_BASE_URL.
     */
    public String getCardBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/card/";
    }

    /**
     * What the app stores as FLEX_MOBILE_API_BASE_URL.
     */
    public String getMobileBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/";
    }

    /**
     * Marks an order paid, as the customer's payment would.
     */
    public void markPaid(String orderNumber) {
        orders.get(orderNumber).paid = true;
    }

    public void stop() {
        server.stop(0);
    }

    private void cardPayment(HttpExchange exchange) throws IOException {
        Request request = StubHttp.readJson(exchange, Request.class);
        if (!token.equals(request.authorization)) {
            StubHttp.sendJson(exchange, 401, Map.of("code", "1", "message", "Unauthorized"));
        } else if (isEmpty(request.merchant) || request.amount <= 0) {
            StubHttp.sendJson(exchange, 200, Map.of("code", "1", "message", "Merchant and amount are required"));
        } else {
            String orderNumber = newOrder(request);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/card/checkout/" + orderNumber;
            StubHttp.sendJson(exchange, 200, Map.of("code", "0", "message", "Redirection en cours", "orderNumber", orderNumber, "url", url));
        }
    }

    private void checkoutPage(HttpExchange exchange) throws IOException {
        Order order = orders.get(lastPart(exchange));
        if (order == null) {
            StubHttp.send(exchange, 404, "text/html; charset=utf-8", "<p>Commande inconnue</p>");
        } else {
            Request r = order.request;
            StubHttp.send(exchange, 200, "text/html; charset=utf-8", "<h1>FlexPay</h1><p>" + r.merchant + " - " + r.reference
                    + " - " + r.amount + " " + r.currency + "</p><p>" + r.description + "</p><a href=\"" + r.approve_url + "\">Payer</a>"
                    + " <a href=\"" + r.cancel_url + "\">Annuler</a>");
        }
    }

    private void mobilePayment(HttpExchange exchange) throws IOException {
        Request request = StubHttp.readJson(exchange, Request.class);
        if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StubHttp.sendJson(exchange, 401, Map.of("code", "1", "message", "Unauthorized"));
        } else if (isEmpty(request.phone) || isEmpty(request.merchant) || request.amount <= 0) {
            StubHttp.sendJson(exchange, 200, Map.of("code", "1", "message", "Phone, merchant and amount are required"));
        } else {
            StubHttp.sendJson(exchange, 200, Map.of("code", "0", "message", "Transaction envoyée", "orderNumber", newOrder(request)));
        }
    }

    private void check(HttpExchange exchange) throws IOException {
        Order order = orders.get(lastPart(exchange));
        if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StubHttp.sendJson(exchange, 401, Map.of("code", "1", "message", "Unauthorized"));
        } else if (order == null) {
            StubHttp.sendJson(exchange, 404, Map.of("code", "1", "message", "Transaction introuvable"));
        } else {
            Request r = order.request;
            String what = r.reference + " (" + r.amount + " " + r.currency + ")";
            StubHttp.sendJson(exchange, 200, order.paid
                    ? Map.of("code", "0", "message", "Transaction " + what + " payée")
                    : Map.of("code", "1", "message", "Transaction " + what + " non payée"));
        }
    }

    private String newOrder(Request request) {
        String orderNumber = "FP" + lastOrder.incrementAndGet();
        orders.put(orderNumber, new Order(request));
        return orderNumber;
    }

    private static String lastPart(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The fields of a card or a mobile-money request.
     */
    private static class Request {
        String authorization;
        String merchant;
        String reference;
        String phone;
        double amount;
        String currency;
        String description;
        String approve_url;
        String cancel_url;
    }

    private static class Order {
        final Request request;
        volatile boolean paid;

        Order(Request request) {
            this.request = request;
        }
    }
}
