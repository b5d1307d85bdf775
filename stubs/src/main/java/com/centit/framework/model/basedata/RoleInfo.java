// Stand-in for the Centit platform's RoleInfo (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.Data;

@Data
public class RoleInfo {
    private String roleCode;
    private String roleName;
    private String roleDesc;
}
