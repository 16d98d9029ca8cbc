package org.ralrivex.tgbots.nursery.service;

public interface TokenService {
    /**
     * Claim indicating admin scope
     */
    String SUDO_CLAIM = "sud";

    /**
     * Claim holding the user's permissions
     */
    String PERMISSIONS_CLAIM = "prm";
}
