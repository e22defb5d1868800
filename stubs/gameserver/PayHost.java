// Stand-in for the game's pay host (served by GameServer at /gate.php?mod=api&opt=...): getorder gives an order id for
// the posted uid and product, submit checks a Google Play receipt against its order and answers with the product's
// price from its own small price list. A test's own call makes it refuse the next order.
package gameserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PayHost {

    /** Its price list: product -> {price, currency}. */
    private static final Map<String, String[]> PRICES = Map.of(
            "a", new String[]{"0.99", "USD"},
            "b", new String[]{"4.99", "USD"},
            "c", new String[]{"9.99", "USD"});

    /** order id -> {uid, product} */
    private final Map<String, String[]> orders = new HashMap<>();
    private String refusal;

    /** A test's own call: the next order is refused with this message. */
    public synchronized void refuseNext(String msg) {
        refusal = msg;
    }

    synchronized String answer(Map<String, String> form) throws Exception {
        if (!"api".equals(form.get("mod"))) return null;
        switch (form.getOrDefault("opt", "")) {
            case "getorder": return order(form).toString();
            case "submit": return submit(form).toString();
            default: return null;
        }
    }

    private JSONObject order(Map<String, String> form) throws Exception {
        String uid = form.getOrDefault("uid", "0"), product = form.getOrDefault("pid", "");
        if (refusal != null) {
            String msg = refusal;
            refusal = null;
            return GameServer.failure(2001, msg);
        }
        if (uid.isEmpty() || uid.equals("0")) return GameServer.failure(2002, "Please sign in first.");
        if (!PRICES.containsKey(product)) return GameServer.failure(2003, "No such product: " + product);
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        orders.put(id, new String[]{uid, product});
        return new JSONObject().put("ret", 0).put("msg", "").put("data", new JSONObject().put("order_id", id));
    }

    private JSONObject submit(Map<String, String> form) throws Exception {
        String[] order = orders.get(form.getOrDefault("orderid", ""));
        if (order == null) return GameServer.failure(2004, "No such order.");
        JSONObject purchase = new JSONObject(new JSONObject(form.getOrDefault("receipt", "{}")).optString("INAPP_PURCHASE_DATA", "{}"));
        if (!purchase.optString("developerPayload").equals(form.get("orderid")) || !purchase.optString("productId").equals(order[1])
                || !purchase.optString("purchaseToken").equals(form.get("tid"))) {
            return GameServer.failure(2005, "The receipt does not match the order.");
        }
        String[] price = PRICES.get(order[1]);
        return new JSONObject().put("ret", 0).put("msg", "")
                .put("data", new JSONObject().put("price", price[0]).put("currency", price[1]));
    }
}
