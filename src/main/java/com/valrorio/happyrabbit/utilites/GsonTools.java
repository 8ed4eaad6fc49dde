package com.valrorio.happyrabbit.utilites;

import com.google.gson.Gson;

public class GsonTools {

    private GsonTools() {
    }

    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
