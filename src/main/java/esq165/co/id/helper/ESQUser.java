/*
 * Holds one user's profile and account fields behind plain getters and setters, and copies them
 * into and out of an Android Bundle. getAsBundle stores every field as a string under its own key,
 * and fillFromBundle reads those same keys back. Passing one user's bundle to another user's
 * fillFromBundle therefore copies every field across. Every value travels as a string, the boolean
 * included, and toString gives a partial text view.
 */
package esq165.co.id.helper;

import android.os.Bundle;

import esq165.co.id.helper.Utils.ESQBundleUtils;

public class ESQUser {

    public static final String TAG = ESQUser.class.getSimpleName();

    private String username;
    private String name;
    private String timezone;
    private String avatar;
    private String password;
    private String userId;
    private String companyId;
    /**
     * Starts false; fillFromBundle changes it only when an isActive key is present.
     */
    private boolean isActive = false;
    private String imei;
    private String noKtp;
    private String email;
    private String alamat;
    private String alumni;
    private String refcode;



    /**
     * Writes all fourteen fields under string keys, with noKtp stored under the key ktp; a null
     * field is stored as a null value under its key rather than left out.
     */
    public Bundle getAsBundle() {

        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("name", name);
        bundle.putString("avatar", avatar);
        bundle.putString("userId", userId);
        bundle.putString("companyId", companyId);
        bundle.putString("password", password);
        // isActive is stored as a string too, as fillFromBundle reads it with getString.
        bundle.putString("isActive", String.valueOf(isActive));
        bundle.putString("imei", imei);
        bundle.putString("timezone", timezone);
        bundle.putString("ktp", noKtp);
        bundle.putString("email",email);
        bundle.putString("alamat",alamat);
        bundle.putString("alumni", alumni);
        bundle.putString("refcode",refcode);
        return bundle;
    }

    /**
     * Copies only the keys that pass ESQBundleUtils.hasKey, so a field whose key fails that check
     * keeps its current value instead of being cleared. The keys match those written by
     * getAsBundle, so a bundle from that method restores every field.
     */
    public void fillFromBundle(Bundle data) {
        if (ESQBundleUtils.hasKey(data, "username")) setUsername(data.getString("username"));
        if (ESQBundleUtils.hasKey(data, "name")) setName(data.getString("name"));
        if (ESQBundleUtils.hasKey(data, "avatar")) setAvatar(data.getString("avatar"));
        if (ESQBundleUtils.hasKey(data, "ktp")) setNoKtp(data.getString("ktp"));
        if (ESQBundleUtils.hasKey(data, "userId")) setUserId(data.getString("userId"));
        if (ESQBundleUtils.hasKey(data, "companyId")) setCompanyId(data.getString("companyId"));
        if (ESQBundleUtils.hasKey(data, "password")) setPassword(data.getString("password"));
        // Boolean.parseBoolean yields true only for the text true in any letter case, so null or
        // any other text sets isActive to false; for example, "TRUE" gives true while "yes" or "1"
        // gives false.
        if (ESQBundleUtils.hasKey(data, "isActive"))
            setActive(Boolean.parseBoolean(data.getString("isActive")));
        if (ESQBundleUtils.hasKey(data, "imei")) setImei(data.getString("imei"));
        if (ESQBundleUtils.hasKey(data, "timezone")) setTimezone(data.getString("timezone"));
        if (ESQBundleUtils.hasKey(data, "ktp")) setNoKtp(data.getString("ktp"));
        if (ESQBundleUtils.hasKey(data, "email")) setEmail(data.getString("email"));
        if (ESQBundleUtils.hasKey(data, "alamat")) setAlamat(data.getString("alamat"));
        if (ESQBundleUtils.hasKey(data, "alumni")) setAlumni(data.getString("alumni"));
        if (ESQBundleUtils.hasKey(data, "refcode")) setRefcode(data.getString("refcode"));

    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompanyId() {
        return companyId;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getImei() {
        return imei;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getNoKtp() {
        return noKtp;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNoKtp(String noKtp) {
        this.noKtp = noKtp;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getAlumni() {
        return alumni;
    }

    public void setAlumni(String alumni) {
        this.alumni = alumni;
    }

    public String getRefcode() {
        return refcode;
    }

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }

    @Override
    public String toString() {
        // Leaves out noKtp, email, alamat, alumni and refcode, so this string does not show every
        // field that getAsBundle carries.
        return "ESQUser{" +
                "username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", timezone='" + timezone + '\'' +
                ", avatar='" + avatar + "''" +
                ", password='" + password + '\'' +
                ", instance_url='" +
                ", userId=" + userId +
                ", companyId=" + companyId +
                ", isActive=" + isActive +
                ", IMEI=" + imei +
                '}';
    }
}
