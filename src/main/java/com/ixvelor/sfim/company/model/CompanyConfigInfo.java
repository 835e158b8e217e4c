/*
 * Gson-mapped configuration entry with an id, display name, type, key and sort position; its enum
 * gives the lowercase text "trade" or "scale".
 */
package com.ixvelor.sfim.company.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

public class CompanyConfigInfo implements GsonObject, Serializable{
    /**
     * toString returns the lowercase text rather than the constant name.
     */
    public enum CompanyConfigType {
        TRADE("trade"), SCALE("scale");

        private String text;

        private CompanyConfigType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public Long id;
    public String configName;
    public String configType;
    public String configKey;
    public Integer sort;
}
