package br.com.brirerix.android.welnolia.common.model.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Estratégia comum aos clientes Retrofit: objetos do framework Android (Context, Location...)
 * nunca são enviados nem lidos nos JSON dos serviços.
 */
public class GsonExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return shouldSkipClass(f.getDeclaredClass());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getName().startsWith("android.");
    }
}
