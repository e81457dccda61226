// Stand-in for the back-office: a small HTTPS server on 127.0.0.1 that answers the app's back-office client.
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Protocol (the one unnamed.ApiFactory speaks): each request is a form-encoded POST to /&lt;operation&gt;,
 * each reply is form-encoded and carries "result". Operations: activate, updates, config, merchant,
 * macis, transaction, report, mail.
 * <p>
 * Activation codes accepted: {@link #DEFAULT_CODE} and any added with {@link #acceptCode(String)};
 * an accepted code gets result 160 (0xa0), a terminal id (8 digits, from 10000001, the same one
 * each time for the same code) and the merchant data; any other code gets 161 (0xa1).
 * <p>
 * It speaks HTTPS with the certificate for 127.0.0.1 that the build makes with keytool: the key pair
 * in the PKCS12 store named by the property "backoffice.keystore" (default target/backoffice.p12,
 * password {@link #STORE_PASSWORD}); clients trust it through javax.net.ssl.trustStore
 * (target/truststore.p12, the certificate alone).
 * <p>
 * Use: {@code BackOfficeServer bo = BackOfficeServer.start(0); String url = bo.getUrl();} then
 * store url in the app's settings under "shared_url_bo" (Core.connect(url, clientKey) does it);
 * {@code bo.stop()} at the end. Run alone:
 * {@code java -Dbackoffice.keystore=target/backoffice.p12 -cp target/classes backoffice.BackOfficeServer [port]}.
 * <p>
 * It keeps what it receives: the transactions with their ticket XML (reports and history are
 * built from them) and the mails (receipts to cardholders, receipts sent on from the history).
 */
public class BackOfficeServer {
    public static final String DEFAULT_CODE = "ALNX0000000000000001";
    public static final int ACTIVATION_OK = 0xa0;
    public static final int ACTIVATION_REFUSED = 0xa1;
    public static final String STORE_PASSWORD = "changeit";
    private static final Set<String> CODES = Collections.synchronizedSet(new LinkedHashSet<String>(Collections.singleton(DEFAULT_CODE)));
    private static final Pattern INDEX = Pattern.compile("<index id=\"([^\"]*)\" value=\"([^\"]*)\"/>");

    private final HttpsServer http;
    private final Map<String, String> terminals = new LinkedHashMap<>();
    private final Set<String> pendingUpdates = new LinkedHashSet<>();
    private final List<Map<String, String>> transactions = new ArrayList<>();
    private final List<Map<String, String>> mails = new ArrayList<>();

    /** Makes the server accept this activation code too. */
    public static void acceptCode(String code) {
        CODES.add(code);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackOfficeServer start(int port) throws IOException {
        return new BackOfficeServer(port);
    }

    private BackOfficeServer(int port) throws IOException {
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        http.createContext("/", this::serve);
        http.start();
    }

    /** The first TLS provider (under Robolectric, Conscrypt) with the build's key pair for 127.0.0.1. */
    private static SSLContext serverContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("backoffice.keystore", "target/backoffice.p12"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Transactions received: their fields (termId, name, content, signature, ticket) and the ticket's index values. */
    public synchronized List<Map<String, String>> getTransactions() {
        return new ArrayList<>(transactions);
    }

    /** Mails recorded: kind "receipt" (to, mobile) from sales, kind "report" (type, data) from the history. */
    public synchronized List<Map<String, String>> getMails() {
        return new ArrayList<>(mails);
    }

    /** Activates a code as the "activate" operation does; returns the terminal id, null when refused. */
    public synchronized String activate(String code) {
        code = code == null ? "" : code.trim();
        if (!CODES.contains(code))
            return null;
        String termId = terminals.get(code);
        if (termId == null) {
            termId = String.format("%08d", 10000001 + terminals.size());
            terminals.put(code, termId);
        }
        pendingUpdates.add(termId);
        return termId;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> reply;
        try (InputStream in = exchange.getRequestBody()) {
            reply = "POST".equals(exchange.getRequestMethod()) ? answer(op, decode(new String(in.readAllBytes(), StandardCharsets.UTF_8))) : null;
        }
        StringBuilder body = new StringBuilder();
        if (reply != null) {
            for (Map.Entry<String, String> e : reply.entrySet())
                body.append(body.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private synchronized Map<String, String> answer(String op, Map<String, String> req) {
        Map<String, String> reply = new LinkedHashMap<>();
        String termId = req.getOrDefault("termId", "").trim();
        boolean known = terminals.containsValue(termId);
        switch (op) {
            case "activate": {
                String id = activate(req.get("slot"));
                if (id == null) {
                    reply.put("result", String.valueOf(ACTIVATION_REFUSED));
                    break;
                }
                reply.put("result", String.valueOf(ACTIVATION_OK));
                reply.put("termId", id);
                reply.put("slot", String.format("%-20.20s", req.get("slot").trim()));
                reply.put("serverUrl", getUrl());
                reply.put("merchantCode", "MC" + id);
                reply.put("merchantName", "Esercente " + id);
                reply.put("merchantConfig", getUrl());
                merchantData(id, reply);
                break;
            }
            case "updates":
                reply.put("result", known ? "0" : "1");
                if (known && pendingUpdates.remove(termId)) {
                    reply.put("IPURL", "127.0.0.1");
                    reply.put("Porta", String.valueOf(getPort()));
                    reply.put("Identifier", termId);
                    reply.put("SSLProfile", "");
                    reply.put("SSLFLAG", "0");
                    reply.put("Messaggio", "");
                }
                break;
            case "config":
                reply.put("result", known ? "0" : "1");
                if (known) {
                    int next = countOf(termId) + 1;
                    reply.put("transactionIds", String.format("%08d%08d%08d", next, next + 1, next + 2));
                }
                break;
            case "merchant":
                reply.put("result", known ? "0" : "1");
                if (known)
                    merchantData(termId, reply);
                break;
            case "macis":
                reply.put("result", known ? "0" : "1");
                break;
            case "transaction": {
                Map<String, String> sale = new LinkedHashMap<>();
                Matcher m = INDEX.matcher(req.getOrDefault("ticket", ""));
                while (m.find())
                    sale.put(m.group(1), m.group(2));
                termId = sale.getOrDefault("Termid", "");
                if (!terminals.containsValue(termId)) {
                    reply.put("result", "1");
                    break;
                }
                sale.putAll(req);
                sale.put("termId", termId);
                sale.put("received", LocalDate.now().toString());
                transactions.removeIf(t -> java.util.Objects.equals(t.get("name"), sale.get("name")));
                transactions.add(sale);
                if (!sale.getOrDefault("MailCardholder", "").isEmpty() || !sale.getOrDefault("Mobile", "").isEmpty()) {
                    Map<String, String> mail = new LinkedHashMap<>();
                    mail.put("kind", "receipt");
                    mail.put("termId", termId);
                    mail.put("to", sale.getOrDefault("MailCardholder", ""));
                    mail.put("mobile", sale.getOrDefault("Mobile", ""));
                    mail.put("ticket", sale.get("ticket"));
                    mails.add(mail);
                }
                reply.put("result", "0");
                break;
            }
            case "report":
                reply.put("result", known ? report(termId, req.getOrDefault("type", ""), reply) : "97");
                break;
            case "mail": {
                // a receipt sent on from the history goes to the address in "data"; a malformed one is refused (1)
                boolean address = req.getOrDefault("data", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                reply.put("result", !known ? "97" : address ? "0" : "1");
                if (known && address) {
                    Map<String, String> mail = new LinkedHashMap<>();
                    mail.put("kind", "report");
                    mail.put("termId", termId);
                    mail.put("type", req.getOrDefault("type", ""));
                    mail.put("data", req.getOrDefault("data", ""));
                    mails.add(mail);
                }
                break;
            }
            default:
                return null;
        }
        return reply;
    }

    private void merchantData(String termId, Map<String, String> reply) {
        reply.put("email", "esercente." + termId + "@example.com");
        reply.put("report", "esercente." + termId + "@example.com");
        reply.put("brand", "Alnolix");
    }

    private int countOf(String termId) {
        int n = 0;
        for (Map<String, String> t : transactions)
            n += t.get("termId").equals(termId) ? 1 : 0;
        return n;
    }

    /**
     * Builds the report document: the terminal's tickets (type 2 the last ten, type 3 today's, the
     * others all), each one ending "&lt;/document_class&gt;,END", the last closed by the &lt;SQL&gt; trailer
     * that the client cuts off. Returns "11", "26" when there is nothing, "4" for an unknown type.
     */
    private String report(String termId, String type, Map<String, String> reply) {
        if (!type.matches("[1-8]"))
            return "4";
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> t : transactions) {
            if (t.get("termId").equals(termId) && (!type.equals("3") || t.get("received").equals(LocalDate.now().toString())))
                rows.add(t);
        }
        if (type.equals("2") && rows.size() > 10)
            rows = rows.subList(rows.size() - 10, rows.size());
        if (rows.isEmpty()) {
            reply.put("document", "");
            return "26";
        }
        StringBuilder doc = new StringBuilder();
        String email = "esercente." + termId + "@example.com";
        for (Map<String, String> t : rows) {
            String ticket = t.get("ticket").replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "").trim();
            int end = ticket.lastIndexOf("</document_class>");
            ticket = (end < 0 ? ticket : ticket.substring(0, end)).replaceFirst("<document_class>",
                    "<document_class>\n<index id=\"MerchantEmail\" value=\"" + email + "\"/>");
            doc.append(doc.length() > 0 ? "</document_class>,END\n" : "").append(ticket);
        }
        doc.append("<SQL>type=").append(type).append(";rows=").append(rows.size()).append("</SQL>");
        reply.put("document", doc.toString());
        return "11";
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static Map<String, String> decode(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        BackOfficeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Back-office stand-in at " + server.getUrl() + " (activation code " + DEFAULT_CODE + ")");
    }
}
