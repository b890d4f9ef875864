/*
 * Plain holder for an installment option; count can be read and set, while label and note can only
 * be set.
 */
package com.ixvaza.model;

public class Installments {
    private int count;
    private String label;
    private String note;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
