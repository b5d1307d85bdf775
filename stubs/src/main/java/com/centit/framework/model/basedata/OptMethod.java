// Stand-in for the Centit platform's OptMethod (the platform can't be had here): only the members the plug-ins use.
package com.centit.framework.model.basedata;

import lombok.Data;

@Data
public class OptMethod {
    private String optId;
    private String optCode;
    private String optName;
    private String optType;
    private String apiId;
}
