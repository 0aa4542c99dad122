/*
 * Describes a user as an ActiveAndroid row in table sellsouser and, separately, keeps the current
 * user in preferences through PrefUtils under four current_user_ keys. saveCurrentUser writes all
 * four, the update methods overwrite one key each, and loadCurrentUser rebuilds a TaltalioUser
 * from them, which isHaveUser uses to decide whether a user is present.
 */
package ru.taltalio.altair.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.taltalio.altair.ui.utils.PrefUtils;

@Table(name = "sellsouser")
public class TaltalioUser extends Model {

    /**
     * Held in the taltalio_id column; the accessors expose it as taltalioId.
     */
    @Column(name = "taltalio_id")
    private int sid;

    @Column(name = "name")
    private String name;

    @Column(name = "icon")
    private String icon;

    @Column(name = "email")
    private String email;

    public TaltalioUser(int taltalioId, String name, String email, String icon) {
        this.sid = taltalioId;
        this.name = name;
        this.email = email;
        this.icon = icon;
    }

    /**
     * Leaves email null.
     */
    public TaltalioUser(int taltalioId, String name, String icon) {
        this.sid = taltalioId;
        this.name = name;
        this.icon = icon;
    }

    public int getTaltalioId() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setTaltalioId(int taltalioId) {
        this.sid = taltalioId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public static void saveCurrentUser(TaltalioUser user) {
        PrefUtils.saveInt("current_user_taltalio_id", user.getTaltalioId());
        PrefUtils.saveString("current_user_name", user.getName());
        PrefUtils.saveString("current_user_email", user.getEmail());
        PrefUtils.saveString("current_user_icon", user.getIcon());
    }

    /**
     * Writes -1 and empty strings rather than removing the keys; the empty name is what makes
     * loadCurrentUser return null afterwards.
     */
    public static void clearCurrentUser() {
        PrefUtils.saveInt("current_user_taltalio_id", -1);
        PrefUtils.saveString("current_user_name", "");
        PrefUtils.saveString("current_user_email", "");
        PrefUtils.saveString("current_user_icon", "");
    }

    public static void updateCurrentUserIcon(String icon) {
        PrefUtils.saveString("current_user_icon", icon);
    }

    /**
     * Passing an empty name has the same effect as clearing: loadCurrentUser then returns null and
     * isHaveUser false, although the id, email and icon stay stored.
     */
    public static void updateCurrentUserName(String name) {
        PrefUtils.saveString("current_user_name", name);
    }

    public static void updateCurrentUserEmail(String email) {
        PrefUtils.saveString("current_user_email", email);
    }

    /**
     * An empty stored name means there is no user, and null is returned. taltalioId reads 0 when it
     * was never saved and -1 after clearCurrentUser.
     */
    public static TaltalioUser loadCurrentUser() {
        int taltalioId = PrefUtils.getInt("current_user_taltalio_id", 0);
        String name = PrefUtils.getString("current_user_name", "");
        String email = PrefUtils.getString("current_user_email", "");
        String icon = PrefUtils.getString("current_user_icon", "");

        return name.isEmpty() ? null : new TaltalioUser(taltalioId, name, email, icon);
    }

    /**
     * Builds a full TaltalioUser only to test it for null; true when the stored name is non-empty.
     */
    public static boolean isHaveUser() {
        TaltalioUser su = loadCurrentUser();
        return su != null;
    }
}
