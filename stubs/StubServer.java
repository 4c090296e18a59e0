/*
 * Stand-in for the two servers the terminal talks to and that can't be had here: the back-office
 * inventory service (/InventoryList, used by DataExchanger) and the goods catalog service
 * (/GoodsCatalog, used by GoodsCatalogService). Written from the app's own calls; it keeps its data
 * in two tab-separated files: the inventory list (barcode, description, price, quantity) and the
 * catalog (barcode, name, rating).
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.StubServer -Dexec.classpathScope=test -Dexec.args=9002
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both services on the loopback address through one synchronized handler, so requests run
 * one at a time; it picks the operation by request path and answers 404 for unknown paths and 400
 * with the exception text when a RuntimeException or JSONException is thrown. Rows posted to
 * PostPartialList build up in memory and replace the inventory only on Save, which rewrites the
 * inventory file and empties the buffer. RateOn matches a catalog row by barcode and
 * case-insensitive name, or adds one starting at zero. It then increments that row's public rating
 * and rewrites the catalog file, while per-user ratings and modification times stay in memory
 * only. GoodsAnswer derives each item's Guid and the user's id and key from name-based UUIDs, so
 * the same barcode, name or user key always gives the same values.
 */
public class StubServer {
    private final HttpServer server;
    private final Path inventoryFile;
    private final Path catalogFile;
    private List<String[]> inventory;
    private final List<String[]> collected = new ArrayList<>();
    private final List<String[]> catalog;
    private final Map<String, Date> lastModified = new HashMap<>();
    private final Map<String, Integer> userRatings = new HashMap<>();

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]), Paths.get("stubs/inventory.tsv"), Paths.get("stubs/catalog.tsv"));
        System.out.println("Listening on port " + args[0]);
    }

    public StubServer(int port, Path inventoryFile, Path catalogFile) throws IOException {
        this.inventoryFile = inventoryFile;
        this.catalogFile = catalogFile;
        inventory = read(inventoryFile);
        catalog = read(catalogFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String answer;
        int status = 200;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/InventoryList/Count": answer = Integer.toString(inventory.size()); break;
                case "/InventoryList/GetPartialList": answer = partialList(Integer.parseInt(query.get("StartIndex")), Integer.parseInt(query.get("ItemCount"))); break;
                case "/InventoryList/PostPartialList": answer = collect(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)); break;
                case "/InventoryList/Save": answer = save(); break;
                case "/GoodsCatalog/GetGoodsAnswer": answer = goodsAnswer(query.get("barcode"), query.get("userKey")); break;
                case "/GoodsCatalog/RateOn": answer = rateOn(query.get("goodsItemName"), query.get("barcode"), query.get("userKey")); break;
                default: status = 404; answer = "Not found";
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            answer = e.toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String partialList(int startIndex, int itemCount) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = Math.max(startIndex, 0); i < Math.min(startIndex + itemCount, inventory.size()); i++) {
            String[] row = inventory.get(i);
            items.put(new JSONObject().put("BarCode", row[0]).put("Description", row[1]).put("Price", Double.parseDouble(row[2])));
        }
        return items.toString();
    }

    private String collect(String body) throws JSONException {
        JSONArray items = new JSONObject(body).getJSONArray("PartialList");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            collected.add(new String[] {item.getString("BarCode"), item.getString("Description"),
                    Double.toString(item.getDouble("Price")), Double.toString(item.getDouble("Quantity"))});
        }
        return Integer.toString(items.length());
    }

    private String save() throws IOException {
        inventory = new ArrayList<>(collected);
        collected.clear();
        write(inventoryFile, inventory);
        return Integer.toString(inventory.size());
    }

    private String goodsAnswer(String barcode, String userKey) throws JSONException {
        JSONArray items = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < catalog.size(); i++) {
            String[] row = catalog.get(i);
            if (!row[0].equals(barcode)) continue;
            String key = row[0] + "\t" + row[1];
            items.put(new JSONObject().put("GoodsItemId", i + 1).put("GoodsItemName", row[1])
                    .put("PublicRating", Long.parseLong(row[2]))
                    .put("UserRating", userRatings.getOrDefault(userKey + "\t" + key, 0))
                    .put("LastModified", format.format(lastModified.getOrDefault(key, new Date(catalogFile.toFile().lastModified()))))
                    .put("Guid", UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString()));
        }
        UUID user = UUID.nameUUIDFromBytes(userKey.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("SearchBarcodeText", barcode)
                .put("User", new JSONObject().put("UserId", user.getMostSignificantBits() >>> 33).put("Email", "").put("UserKey", user.toString()))
                .put("GoodsItems", items).toString();
    }

    private String rateOn(String name, String barcode, String userKey) throws IOException {
        String[] found = null;
        for (String[] row : catalog) {
            if (row[0].equals(barcode) && row[1].equalsIgnoreCase(name)) found = row;
        }
        if (found == null) {
            found = new String[] {barcode, name, "0"};
            catalog.add(found);
        }
        found[2] = Long.toString(Long.parseLong(found[2]) + 1);
        String key = found[0] + "\t" + found[1];
        lastModified.put(key, new Date());
        userRatings.merge(userKey + "\t" + key, 1, Integer::sum);
        write(catalogFile, catalog);
        return found[2];
    }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    private static void write(Path file, List<String[]> rows) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String[] row : rows) lines.add(String.join("\t", row));
        Files.write(file, lines, StandardCharsets.UTF_8);
    }
}
