/*
 * A user's numeric id, login and sudo flag, held in public fields with getters and one setter, for
 * sudo.
 */
package org.ralrivex.tgbots.nursery.model;

public class User {
    public long id;
    public String login;
    public boolean sudo;

    public long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public boolean isSudo() {
        return sudo;
    }

    public void setSudo(boolean sudo) {
        this.sudo = sudo;
    }
}
