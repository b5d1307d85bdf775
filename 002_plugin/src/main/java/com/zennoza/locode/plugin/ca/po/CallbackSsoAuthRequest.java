/*
 * Holds the query parameters of an SSO callback; Spring binds them by name, and the authorize
 * endpoint reads only mode, code and uc.
 */
package com.zennoza.locode.plugin.ca.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Builder
@ToString
public class CallbackSsoAuthRequest {
    private String mode;

    private String code;

    private String tempCode;

    private String mickey;

    private String uc;

    private String refer;
}
