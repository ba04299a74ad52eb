package com.android.server.power.utils;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Slog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The network rules that users set per package, kept in /data/system/opfirewall.db, table
 * firewall_rules(pkg TEXT PRIMARY KEY, wlan INTEGER, mobile INTEGER): 1 allowed, 0 blocked.
 */
public final class OPFirewallUtils {
    private static final String TAG = "OPFirewallUtils";

    private OPFirewallUtils() {
    }

    private static SQLiteDatabase open() {
        File file = new File(onDevice(Environment.getDataSystemDirectory().getPath()), "opfirewall.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS firewall_rules"
                + " (pkg TEXT PRIMARY KEY, wlan INTEGER, mobile INTEGER)");
        return db;
    }

    public static List<OPFirewallRule> selectAllFirewallRules(Context context) {
        return select(null, null);
    }

    /** The user's rule for pkg, or null when the user never set one. */
    public static OPFirewallRule selectFirewallRuleByPkg(Context context, String pkg) {
        List<OPFirewallRule> rules = select("pkg = ?", new String[] {pkg});
        return rules == null || rules.isEmpty() ? null : rules.get(0);
    }

    private static List<OPFirewallRule> select(String where, String[] args) {
        try (SQLiteDatabase db = open();
                Cursor c = db.query("firewall_rules", new String[] {"pkg", "wlan", "mobile"},
                        where, args, null, null, "pkg")) {
            List<OPFirewallRule> rules = new ArrayList<>();
            while (c.moveToNext()) {
                rules.add(new OPFirewallRule(c.getString(0), c.getInt(1) != 0, c.getInt(2) != 0));
            }
            return rules;
        } catch (RuntimeException e) {
            Slog.w(TAG, "firewall rules unreadable: " + e);
            return null;
        }
    }
}
