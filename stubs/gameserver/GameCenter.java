// Stand-in for the game center's activation endpoint (part of the game's servers, see GameServer):
// POST /apiv1/ads/client/appstart/{platform}/{index} with form field msg and header Authorization. It checks the
// Authorization against the HMAC-SHA256 of path and message, keeps the device info decoded from the message with
// the request (field "deviceInfo"), and answers a small JSON body.
package gameserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class GameCenter {

    static final String APPSTART = "/apiv1/ads/client/appstart/";
    private static final String KEYS = "YOUR_GAMECENTER_KEY";

    static String appStart(String path, Map<String, String> form) throws Exception {
        String msg = form.getOrDefault("msg", "");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEYS.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal((path + msg).getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(form.get("Authorization"))) {
            throw new SecurityException("Authorization does not match");
        }
        form.put("deviceInfo", decode(msg));
        System.out.println("GameCenter activation " + path.substring(APPSTART.length()) + " " + form.get("deviceInfo"));
        JSONObject json = new JSONObject();
        json.put("ret", 0);
        json.put("msg", "activated");
        return json.toString();
    }

    /** The message's text: Base64 of the text whose characters but the last are XORed with the key the last one picks. */
    private static String decode(String msg) {
        char[] c = new String(Base64.getDecoder().decode(msg), StandardCharsets.UTF_8).toCharArray();
        if (c.length > 1) {
            char key = KEYS.charAt(c[c.length - 1] % KEYS.length());
            for (int i = 0; i < c.length - 1; i++) {
                c[i] = (char) (c[i] ^ key);
            }
        }
        return new String(c);
    }
}
