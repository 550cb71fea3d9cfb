/*
 * Holds an account's id, key, number, name and a session parameter string, with a list of
 * UserMedia entries, in a serializable bean.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAccount implements Serializable {
    private String id;
    private String key;
    private String num;
    private String name;
    private String sessionparam;
    private ArrayList<UserMedia> userMedias = new ArrayList<UserMedia>();

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getSessionparam() {
        return sessionparam;
    }

    /**
     * The list has no setter, so callers change media by mutating the returned list, which starts
     * empty.
     */
    public ArrayList<UserMedia> getUserMedias() {
        return userMedias;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setSessionparam(String param) {
        this.sessionparam = param;
    }

}
