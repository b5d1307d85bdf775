/*
 * Contract for disabling a user account by its login name, recording a reason.
 */
package com.zennoza.locode.plugin.ca.service;

public interface LocodeUserUnitService {
    void forbiddenAccount(String userLoginName, String reason);
}
