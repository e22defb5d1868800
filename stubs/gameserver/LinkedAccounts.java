// Part of the account host stand-in (GameServer): accounts signed in with a Google or Facebook id, one per id,
// and a guest's binding of such an id to the guest's uid.
package gameserver;

import org.json.JSONObject;

class LinkedAccounts {

    /** /api/gms, /api/fb: the account of that id, made at its first sign-in. */
    static JSONObject signIn(GameServer server, String kind, String id) throws Exception {
        if (id.isEmpty()) return GameServer.failure(1005, "No " + kind + " id.");
        GameServer.Account account = server.accounts.get(kind + ":" + id);
        if (account == null) {
            account = server.create(kind + ":" + id, kind + ":" + id, kind);
            account.username = kind + account.uid;
        }
        return server.success(account, "Signed in as " + account.username + ".");
    }

    /** /api/guestbindgoogle2, /api/guestbinding: that id signs in to the guest's account from now on. */
    static JSONObject bind(GameServer server, String kind, String id, String uid) throws Exception {
        if (id.isEmpty()) return GameServer.failure(1005, "No " + kind + " id.");
        if (server.accounts.containsKey(kind + ":" + id)) return GameServer.failure(1006, "This " + kind + " account is bound already.");
        for (GameServer.Account guest : server.accounts.values()) {
            if (String.valueOf(guest.uid).equals(uid) && guest.pid.isEmpty()) {
                guest.pid = kind + ":" + id;
                guest.passport = kind;
                server.accounts.put(kind + ":" + id, guest);
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("msg", guest.username + " is bound to your " + kind + " account.");
                return json;
            }
        }
        return GameServer.failure(1007, "No guest account " + uid + ".");
    }
}
