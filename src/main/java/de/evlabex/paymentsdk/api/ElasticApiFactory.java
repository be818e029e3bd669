/*
 * Builds the ElasticApi client for a named environment. An OkHttp client gets the caller's
 * timeout, a header interceptor and certificate pins, and Retrofit then wraps it with the chosen
 * base URL and a converter built from both Gson and SimpleXML factories. An unknown environment
 * name throws InvalidEnvironmentException, which the caller turns into an error result.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.helpers.InvalidEnvironmentException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public final class ElasticApiFactory {


    /**
     * Compares the name with each constant ignoring case, so "prod" selects PROD. The name must be
     * non-null. EvlabexClientImpl rejects empty names before calling.
     */
    private static Environment findEnvironment(String envName) throws InvalidEnvironmentException {
        for (Environment environment : Environment.values())
            if (envName.equalsIgnoreCase(environment.name())) {
                return environment;
            }
        throw new InvalidEnvironmentException();
    }

    private static CertificatePinner.Builder newPinnerBuilder() {
        return new CertificatePinner.Builder();
    }

    private static void applyCertificatePinner(OkHttpClient.Builder builder) {
        setCertificatePinner(builder);
    }

    // Shifts every byte down by the given amount, in place
    private static byte[] shiftBytes(byte[] bytes, byte shift)
    {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i]-=shift;
        }
        return bytes;
    }

    /**
     * Each pin string has every byte lowered by one before it is added. TEST and PROD get two pins
     * each, and INT03, INT04 and INT06 get one each. Hosts with no entry here are not pinned by
     * OkHttp.
     */
    private static CertificatePinner buildCertificatePinner() {
        return newPinnerBuilder()
                .add(Environment.TEST.getHost(), new String(shiftBytes("tib20H44eXmnpIhv5y5vIDztpKHpF0Eh>".getBytes(), (byte) 1)))
                .add(Environment.TEST.getHost(), new String(shiftBytes("tib3670cSwLP3hxk1y:BEXXqFewofMH2bx2HKsMColUFKvc8hV>".getBytes(), (byte) 1)))

                .add(Environment.PROD.getHost(), new String(shiftBytes("tib20Rl6PK{bKTH5OsUVbYXyWREoLF{x>".getBytes(), (byte) 1)))
                .add(Environment.PROD.getHost(), new String(shiftBytes("tib3670o9MQjBfKxkPuBVM{xwBvq7zbb87j9zxNNdFSSqN,Gj1>".getBytes(), (byte) 1)))

                .add(Environment.INT03.getHost(), new String(shiftBytes("tib20npbvI2dZWTkNi2g5mdiXvL57wJp>".getBytes(), (byte) 1)))

                .add(Environment.INT04.getHost(), new String(shiftBytes("tib20Cs862sPO07hzqyVmvsi9ZfgEoqd>".getBytes(), (byte) 1)))

                .add(Environment.INT06.getHost(), new String(shiftBytes("tib20ysrVTxemTKP9IUo:tH1t38JKirl>".getBytes(), (byte) 1)))
                .build();
    }


    private static void setCertificatePinner(OkHttpClient.Builder clientBuilder) {
        clientBuilder.certificatePinner(buildCertificatePinner());
    }


    /**
     * merchantAccountId becomes the mobile-client-id header on every request, and timeout sets
     * both the read and connect limits in seconds.
     */
    public static ElasticApi newInstance(String environment, final String merchantAccountId, final int timeout) throws InvalidEnvironmentException {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();

                // Replaces these headers on every outgoing request while keeping the original
                // method and body.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "text/xml")
                        .header("mobile-client-id", merchantAccountId)
                        .header("mobile-client-platform", "android")
                        .header("mobile-client-version", "210")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Pin the gateway certificates
        applyCertificatePinner(httpClientBuilder);

        // Runs after the builder is configured, and an unknown name throws before any client is
        // built.
        Environment env = findEnvironment(environment);

        String baseUrl;
        // TEST, PROD, TORONTO and QA use https. INT03, INT04, INT06 and STACK03 use http.
        if (env.equals(Environment.TEST) || env.equals(Environment.PROD) || env.equals(Environment.TORONTO)) {
            baseUrl = "https://" + env.getHost();
        } else {
            baseUrl = env.equals(Environment.QA) ? "https://" + env.getHost() : "http://" + env.getHost();
        }

        final OkHttpClient client = httpClientBuilder.build();

        final Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(CustomConverter.create(GsonConverterFactory.create(), SimpleXmlConverterFactory.create()))
                .build();
        return retrofit.create(ElasticApi.class);
    }


}
