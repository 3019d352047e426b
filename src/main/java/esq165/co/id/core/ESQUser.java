/*
 * Builds the app's user object from login or registration JSON, or from Android AccountManager
 * user data, and turns it back into a Bundle of strings. Each fill method writes fields through
 * the inherited setters. The static current method defers lookup of the active user to
 * ESQAccountManager. The Android Account kept here is set only through setAccount.
 */
package esq165.co.id.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import esq165.co.id.core.auth.ESQAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ESQUser extends esq165.co.id.helper.ESQUser {
    public static final int USER_ACCOUNT_VERSION = 1;
    /**
     * Android account tied to this user; fillFromAccount does not store its argument here, so this
     * stays null until setAccount is called.
     */
    private Account account;

    public static ESQUser current(Context ctx) {
        return ESQAccountManager.getActiveUser(ctx);
    }

    public Bundle getAsBundle() {
        Bundle bundle = super.getAsBundle();
        //build values to string
        for (String key : bundle.keySet()) {
            // String concatenation turns any value, null included, into text: the integer 1
            // becomes "1" and a null value becomes "null".
            String value = "" + bundle.get(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    public void fillFromBundle(Bundle data) {
        super.fillFromBundle(data);
    }

    /**
     * @param mManager - AccountManager instance
     * @param account  - Account instance
     */
    public void fillFromAccount(AccountManager mManager, Account account) {
        this.setName(mManager.getUserData(account, "name"));
        this.setUsername(mManager.getUserData(account, "username"));
        this.setAvatar(mManager.getUserData(account, "avatar"));
        this.setUserId(mManager.getUserData(account, "userId"));
        this.setCompanyId(mManager.getUserData(account, "companyId"));
        this.setPassword(mManager.getUserData(account, "password"));
        // parseBoolean gives true only for "true" in any letter case, so a missing entry (null) or
        // any other text gives false.
        this.setActive(Boolean.parseBoolean(mManager.getUserData(account, "isActive")));
        this.setImei(mManager.getUserData(account, "imei"));
        this.setTimezone(mManager.getUserData(account, "timezone"));
        this.setNoKtp(mManager.getUserData(account, "ktp"));
        this.setEmail(mManager.getUserData(account, "email"));
        this.setAlamat(mManager.getUserData(account, "alamat"));
        this.setAlumni(mManager.getUserData(account, "alumni"));
        this.setRefcode(mManager.getUserData(account, "refcode"));
    }

    /**
     * Helper fungsi untuk map jsonobject menjadi object user
     *
     * @param jObj - JSONObject
     */
    public void fillFromLoginObject(String uname, String pass, JSONObject jObj) throws JSONException {
        // Each getString or getInt throws JSONException when its key is absent, so a response
        // missing any of these twelve keys fails before any setter runs.
        String user_name = jObj.getString("name");
        String company_id = jObj.getString("company_id");
        String avatar = jObj.getString("avatar");
        String user_id = jObj.getString("user_id");
        String user_ktp = jObj.getString("ktp");
        String user_addr = jObj.getString("alamat");
        String user_email = jObj.getString("email");
        String user_alumni = jObj.getString("is_alumni");
        // Only an is_active of exactly 1 marks the user active; 0 or any other integer leaves it
        // inactive.
        boolean user_isactive = jObj.getInt("is_active") == 1;
        String user_tmz = jObj.getString("timezone");
        String user_imei = jObj.getString("imei");
        String user_refcode = jObj.getString("ref_code");

        this.setImei(user_imei);
        this.setName(user_name);
        // Username and password come from the caller's arguments, not from the response.
        this.setUsername(uname);
        this.setCompanyId(company_id);
        this.setAvatar(avatar);
        this.setUserId(user_id);
        this.setActive(user_isactive);
        this.setTimezone(user_tmz);
        this.setImei(user_imei);
        this.setPassword(pass);
        this.setEmail(user_email);
        this.setAlamat(user_addr);
        this.setNoKtp(user_ktp);
        this.setAlumni(user_alumni);
        this.setRefcode(user_refcode);
    }


    public void fillFromRegisterObject(String uname, String pass, String user_email, JSONObject jObj) throws JSONException {
        String user_name = jObj.getString("name");
        String company_id = jObj.getString("company_id");
        String avatar = jObj.getString("avatar");
        // Registration responses carry the user id under s_user_id, and the email comes from the
        // argument rather than the JSON.
        String user_id = jObj.getString("s_user_id");
        boolean user_isactive = jObj.getInt("is_active") == 1;
        String user_tmz = jObj.getString("timezone");
        String user_imei = jObj.getString("imei");
        String user_refcode = jObj.getString("ref_code");

        // KTP number, address and alumni flag are not set here, so they keep whatever values the
        // object already held.
        this.setImei(user_imei);
        this.setName(user_name);
        this.setUsername(uname);
        this.setCompanyId(company_id);
        this.setAvatar(avatar);
        this.setUserId(user_id);
        this.setActive(user_isactive);
        this.setTimezone(user_tmz);
        this.setImei(user_imei);
        this.setPassword(pass);
        this.setEmail(user_email);
        this.setRefcode(user_refcode);
    }



    public String getDBName() {
        // The name is the same for every user: "ESQSQLite" + "_Esq" + ".db" gives
        // ESQSQLite_Esq.db.
        String dbName = "ESQSQLite";
        dbName += "_Esq";
        return dbName + ".db";
    }

    @Override
    public String toString() {
        return this.getUsername();
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
