// A short example that does the Centit platform's part (the platform can't be had here): it loads the
// plug-ins into a Spring web application, with the stand-ins of stubs/, an H2 database laid anew at
// each start, Spring Security as the platform sets it up, and the scheduler for the sync.
package com.zennoza.locode.example;

import com.zennoza.locode.plugin.ca.auth.FocusSecurityMetadataSource;
import com.zennoza.locode.plugin.ca.auth.ObtainAuthData;
import com.zennoza.locode.plugin.ca.config.SystemSpringMvcConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication(scanBasePackages = {"com.zennoza.locode.plugin", "com.centit.framework"},
    exclude = UserDetailsServiceAutoConfiguration.class)
@Import(SystemSpringMvcConfig.class)
@EnableScheduling
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Each address asks for the roles that FocusSecurityMetadataSource gives it: "R_" + a Focus role,
     * or ROLE_ANONYMOUS; the login that the controllers set is kept in the HTTP session.
     */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, ObtainAuthData obtainAuthData) throws Exception {
        FilterSecurityInterceptor interceptor = new FilterSecurityInterceptor();
        interceptor.setSecurityMetadataSource(new FocusSecurityMetadataSource(obtainAuthData));
        // Grants a request when the user holds "R_" + the Focus role the address asks for. It
        // abstains on other attributes.
        RoleVoter focusRoles = new RoleVoter();
        focusRoles.setRolePrefix("R_");
        // The plain RoleVoter (prefix ROLE_) covers ROLE_ANONYMOUS. AffirmativeBased lets a
        // request through if either voter grants it, and refuses it when both abstain.
        interceptor.setAccessDecisionManager(new AffirmativeBased(Arrays.asList(focusRoles, new RoleVoter())));
        // the SSO server's POSTs come from another server, without a CSRF token
        return http.csrf().disable()
            .addFilterAt(interceptor, FilterSecurityInterceptor.class)
            .build();
    }

    /**
     * Stand-in for the platform's API runner, which answers here with the API it was let through to.
     */
    @RequestMapping("/dde/run/{apiId}")
    public Map<String, String> runApi(@PathVariable String apiId) {
        // A request only gets this far if the interceptor let it through, so the tests read 200
        // against 403 from it.
        return Collections.singletonMap("apiId", apiId);
    }
}
