// Stand-in for the Centit platform's RolePowerId (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RolePowerId {
    private String roleCode;
    private String optCode;
}
