package de.evlabex.paymentsdk.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Sends request bodies as XML through Simple XML and reads replies as JSON through Gson, as the
 * gateway takes XML and answers JSON.
 */
public final class CustomConverter extends Converter.Factory {

    private final GsonConverterFactory gsonFactory;
    private final SimpleXmlConverterFactory xmlFactory;

    private CustomConverter(GsonConverterFactory gsonFactory, SimpleXmlConverterFactory xmlFactory) {
        this.gsonFactory = gsonFactory;
        this.xmlFactory = xmlFactory;
    }

    public static CustomConverter create(GsonConverterFactory gsonFactory, SimpleXmlConverterFactory xmlFactory) {
        return new CustomConverter(gsonFactory, xmlFactory);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return xmlFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
