// Stand-in for the Centit platform's RolePower (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.Data;

@Data
public class RolePower {
    private RolePowerId id;
    private String topUnit;

    public String getRoleCode() {
        return id == null ? null : id.getRoleCode();
    }

    public String getOptCode() {
        return id == null ? null : id.getOptCode();
    }
}
