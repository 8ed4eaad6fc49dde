/*
 * Pairs a drawable int, a name and tip text with a PayAction callback. The callback's startPay
 * runs whatever payment step that entry carries.
 */
package com.valrorio.happyrabbit.entities;

public class PayToolItem {
    public interface PayAction{
        void startPay();
    }
    public PayToolItem(int drawable, String name, String tips,PayAction action) {
        this.drawable = drawable;
        this.name = name;
        this.tips = tips;
        this.action = action;
    }

    public int drawable;
    public String name;
    public String tips;
    public PayAction action;
}
