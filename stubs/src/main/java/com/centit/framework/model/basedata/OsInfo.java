// Stand-in for the Centit platform's OsInfo (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.Data;

@Data
public class OsInfo {
    private String osId;
    private String osName;
    private String osUrl;
    private String topUnit;
}
