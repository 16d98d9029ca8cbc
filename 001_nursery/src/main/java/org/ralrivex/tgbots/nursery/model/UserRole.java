/*
 * A role's sudo flag and its list of permission numbers; the list starts empty rather than null.
 */
package org.ralrivex.tgbots.nursery.model;

import org.ralrivex.tgbots.nursery.model.supportive.IntsList;

public class UserRole {
    public boolean sudo;
    public IntsList permissions = new IntsList();

    public boolean isSudo() {
        return sudo;
    }

    public IntsList getPermissions() {
        return permissions;
    }
}
