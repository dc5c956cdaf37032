/* Stand-in for the Singular SDK's configuration: see Singular. */
package com.singular.sdk;

public class SingularConfig {
    final String apiKey;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }
}
