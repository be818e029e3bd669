/*
 * Maps each gateway environment to its host. ElasticApiFactory matches the constant names
 * case-insensitively and uses the host for the base URL and pins.
 */
package de.evlabex.paymentsdk.api;

enum Environment {
    INT03("int03.payments.example"),
    INT04("int04.payments.example"),
    INT06("int06.payments.example"),
    STACK03("stack3.payments.example"),
    QA("api-qa.payments.example"),
    PROD("api.payments.example"),
    TEST("api-test.payments.example"),
    TORONTO("dev.partner.example");

    private String host;

    Environment(String host) {
        this.host = host;
    }

    protected String getHost() {
        return host;
    }
}
