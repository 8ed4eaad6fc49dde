package com.valrorio.happyrabbit.utilites;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonTools {

    private GsonTools() {
    }

    /**
     * The bean the JSON holds, or null when the text is empty or not JSON of that shape.
     */
    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
