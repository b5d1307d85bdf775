// Stand-in for the Centit platform's UserRole (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UserRole {
    private UserRoleId id;
}
