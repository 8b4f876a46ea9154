// Stand-in for the restaurant's REST "TicketService", the app's server, which can't be had here.
// A small working replacement on 127.0.0.1: menu, floors, places and people come from
// stubs/ticketservice.json; open tickets are kept per table in memory and the places' state, the
// pending ticket, the bill and the payments are computed from them. The POS printer and the
// kitchen display are devices: what they would get is printed to standard output.
// Start: java stubs.TicketService PORT [data file]   (port 0 picks a free one)
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketService {

    /** An open ticket of one table. */
    public static class Ticket {
        final List<JsonObject> lines = new ArrayList<>();
        public final List<JsonObject> payments = new ArrayList<>();
        public int guests;
        public int course;
        public boolean billAsked;
    }

    private final JsonObject data;
    private final HttpServer server;
    private final Map<Integer, Ticket> tickets = new HashMap<>();
    /** What the kitchen display and the POS printer got, in order. */
    public final List<String> printed = new ArrayList<>();
    /** When set, every call answers with this HTTP status, as a failing server would. */
    public volatile int failWith;
    /** When set, only this endpoint fails with failWith. */
    public volatile String failOnly;
    /** When set, this endpoint does its work and then closes the connection unanswered. */
    public volatile String dropAfter;

    public TicketService(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TicketService service = new TicketService(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/ticketservice.json");
        System.out.println("TicketService stand-in at " + service.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/TicketService.svc/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The open ticket's lines of a table, or none. */
    public synchronized List<JsonObject> ticketLines(int table) {
        Ticket t = tickets.get(table);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.lines);
    }

    public synchronized Ticket ticket(int table) {
        return tickets.get(table);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0].toLowerCase(), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        int status = 200;
        String answer;
        try {
            if (failWith != 0 && (failOnly == null || failOnly.equals(name))) {
                throw new ServiceError(failWith, "failing on purpose");
            }
            answer = answer(name, query, body);
            if (name.equals(dropAfter)) {
                exchange.close();
                return;
            }
        } catch (ServiceError e) {
            status = e.status;
            answer = new Gson().toJson(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = new Gson().toJson(e.toString());
        }
        byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class ServiceError extends RuntimeException {
        final int status;

        ServiceError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized String answer(String name, Map<String, String> query, JsonObject body) {
        switch (name) {
            case "GetAllProducts":
                return data.get("Products").toString();
            case "GetProductTabs":
                return data.get("ProductTabs").toString();
            case "GetAllFloors":
                return data.get("Floors").toString();
            case "GetKitchenMessageOptions":
                return data.get("KitchenMessageOptions").toString();
            case "GetPeople":
                return data.get("People").toString();
            case "GetPlaces":
                return places(Integer.parseInt(query.get("floorid"))).toString();
            case "GetAttributes":
                return attributes(Integer.parseInt(query.get("productattributemapid"))).toString();
            case "GetPendingTicket":
                return pendingTicket(Integer.parseInt(query.get("tablenumber"))).toString();
            case "SendOrder":
                sendOrder(body.getAsJsonObject("order"));
                return "true";
            case "SendComposedKitchenMessage":
                kitchenMessage(body.getAsJsonObject("composedMessage"));
                return "true";
            case "SetStepTableToNextCourse":
                nextCourse(Integer.parseInt(query.get("tablenumber")), query.get("peopleid"));
                return "true";
            case "GetBill":
                return bill(Integer.parseInt(query.get("tablenumber"))).toString();
            case "PrintBillOnPOSPrinter":
                printBill(Integer.parseInt(query.get("tablenumber")), query.get("peopleid"));
                return "true";
            case "TakePayment":
                takePayment(body.getAsJsonObject("processPaymentDto"));
                return "true";
            default:
                throw new ServiceError(404, "unknown endpoint " + name);
        }
    }

    private JsonArray places(int floorId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Places")) {
            JsonObject place = e.getAsJsonObject().deepCopy();
            if (place.get("FloorId").getAsInt() != floorId) continue;
            Ticket t = tickets.get(Integer.parseInt(place.get("Name").getAsString()));
            place.addProperty("State", t == null ? 0 : t.billAsked ? 2 : 1);
            result.add(place);
        }
        return result;
    }

    private JsonArray attributes(int mapId) {
        for (JsonElement product : data.getAsJsonArray("Products")) {
            for (JsonElement mapping : product.getAsJsonObject().getAsJsonArray("ProductAttrMappings")) {
                if (mapping.getAsJsonObject().get("PRODUCTATTRMAPID").getAsInt() == mapId) {
                    return mapping.getAsJsonObject().getAsJsonArray("ProductAttrValues");
                }
            }
        }
        return new JsonArray();
    }

    /** The ticket's lines as the app's CartDto: what was ordered is read-only now. */
    private JsonArray pendingTicket(int table) {
        JsonArray result = new JsonArray();
        Ticket t = tickets.get(table);
        if (t == null) return result;
        for (JsonObject line : t.lines) {
            JsonObject dto = new JsonObject();
            dto.addProperty("PlaceID", table);
            dto.add("PlaceName", line.get("PlaceName"));
            dto.addProperty("ProductID", line.get("ProductID").getAsInt());
            dto.add("ProductName", line.get("ProductName"));
            dto.add("CategoryName", line.get("CategoryName"));
            dto.addProperty("Price", line.get("Price").getAsDouble());
            dto.addProperty("Qty", 0);
            dto.addProperty("ReadOnlyQty", line.get("Qty").getAsInt());
            dto.addProperty("AllowDelete", false);
            dto.add("OaE", line.has("OaE") && !line.get("OaE").isJsonNull() ? line.get("OaE") : new JsonArray());
            result.add(dto);
        }
        return result;
    }

    private void sendOrder(JsonObject order) {
        int table = order.get("PlaceID").getAsInt();
        JsonArray lines = order.getAsJsonArray("Orderlines");
        if (lines == null || lines.size() == 0) throw new ServiceError(400, "order without lines");
        Ticket t = tickets.computeIfAbsent(table, k -> new Ticket());
        for (JsonElement line : lines) {
            t.lines.add(line.getAsJsonObject());
        }
        if (order.get("UpdateNumberOfGuests").getAsInt() > 0) t.guests = order.get("UpdateNumberOfGuests").getAsInt();
        t.billAsked = false;
        StringBuilder slip = new StringBuilder("KITCHEN order table " + table + "\n");
        for (JsonElement line : lines) {
            JsonObject l = line.getAsJsonObject();
            slip.append(l.get("Qty").getAsInt()).append(" x ").append(l.get("ProductName").getAsString()).append("\n");
            if (l.has("OaE") && l.get("OaE").isJsonArray()) {
                for (JsonElement o : l.getAsJsonArray("OaE")) {
                    slip.append("    ++").append(o.getAsJsonObject().get("Description").getAsString()).append("\n");
                }
            }
        }
        print(slip.toString());
    }

    private void kitchenMessage(JsonObject message) {
        StringBuilder slip = new StringBuilder("KITCHEN message table " + message.get("PlaceId").getAsInt() + "\n");
        for (JsonElement m : message.getAsJsonArray("Messages")) {
            JsonObject o = m.getAsJsonObject();
            slip.append(o.get("MessageKey").getAsString()).append(": ").append(o.get("MessageValue").getAsString()).append("\n");
        }
        print(slip.toString());
    }

    private void nextCourse(int table, String peopleId) {
        Ticket t = tickets.get(table);
        if (t == null) throw new ServiceError(404, "no open ticket for table " + table);
        t.course++;
        print("KITCHEN table " + table + " next course (" + (t.course + 1) + "), waiter " + peopleId + "\n");
    }

    /** Unit price of a line: the order sends it with the options' influences already added. */
    private static BigDecimal lineTotal(JsonObject line) {
        return new BigDecimal(line.get("Price").getAsString()).multiply(BigDecimal.valueOf(line.get("Qty").getAsInt()));
    }

    private BigDecimal total(Ticket t) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject line : t.lines) total = total.add(lineTotal(line));
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    private JsonObject bill(int table) {
        Ticket t = tickets.get(table);
        if (t == null) throw new ServiceError(404, "no open ticket for table " + table);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("ReceiptHeader", "Tafel " + table);
        receipt.addProperty("ReceiptFooter", "Bedankt voor uw bezoek");
        receipt.add("ReceiptBody", pendingTicket(table));
        BigDecimal total = total(t);
        BigDecimal rate = data.get("VatRate").getAsBigDecimal();
        receipt.addProperty("ReceiptTotalAmount", total);
        receipt.addProperty("ReceiptTotalVatAmount", total.multiply(rate).divide(rate.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP));
        return receipt;
    }

    private void printBill(int table, String peopleId) {
        JsonObject receipt = bill(table);
        StringBuilder slip = new StringBuilder("POS PRINTER bill table " + table + ", waiter " + peopleId + "\n");
        for (JsonObject line : tickets.get(table).lines) {
            slip.append(line.get("Qty").getAsInt()).append(" x ").append(line.get("ProductName").getAsString())
                    .append("  ").append(lineTotal(line).setScale(2, RoundingMode.HALF_UP)).append("\n");
        }
        slip.append("Totaal ").append(receipt.get("ReceiptTotalAmount")).append(" (BTW ").append(receipt.get("ReceiptTotalVatAmount")).append(")\n");
        print(slip.toString());
        tickets.get(table).billAsked = true;
    }

    /** All payments of a table come at once; they must cover the bill, which then closes. */
    private void takePayment(JsonObject request) {
        int table = request.get("TableNumber").getAsInt();
        Ticket t = tickets.get(table);
        if (t == null) throw new ServiceError(404, "no open ticket for table " + table);
        BigDecimal given = BigDecimal.ZERO;
        for (JsonElement p : request.getAsJsonArray("Payments")) {
            given = given.add(p.getAsJsonObject().get("CustomerGivenAmount").getAsBigDecimal());
        }
        BigDecimal total = total(t);
        if (given.compareTo(total) < 0) throw new ServiceError(402, "paid " + given + " of " + total);
        for (JsonElement p : request.getAsJsonArray("Payments")) t.payments.add(p.getAsJsonObject());
        print("POS PRINTER payment table " + table + ": " + given + " of " + total + ", change " + given.subtract(total) + "\n");
        tickets.remove(table);
    }

    private void print(String slip) {
        printed.add(slip);
        System.out.print(slip);
    }
}
