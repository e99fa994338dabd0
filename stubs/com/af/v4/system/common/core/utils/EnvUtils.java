// Stand-in for the framework's EnvUtils, on Spring's Environment.
package com.af.v4.system.common.core.utils;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class EnvUtils {
    private final Environment environment;

    public EnvUtils(Environment environment) {
        this.environment = environment;
    }

    public String getActiveProfile() {
        String[] profiles = environment.getActiveProfiles();
        return profiles.length > 0 ? profiles[0] : environment.getDefaultProfiles()[0];
    }
}
