/*
 * Holds one meeting material: an id and name given at construction, plus a file token, a type
 * string and a designColor display flag; being Serializable, it can travel whole, for example
 * inside MeetingListBean's fileList.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * 会议材料实体
 */
public class MaterialBean implements Serializable {
    private String materialId;
    private String materialName;
    private String fileToken;
    private String materialType;
    /**
     * No logic reads this flag here; only the three-argument constructor or the setter makes it
     * true.
     */
    private boolean designColor;

    /**
     * Takes the name before the id; designColor defaults to false, and fileToken and materialType
     * stay null until set.
     */
    public MaterialBean(String materialName, String materialId) {
        this.materialId = materialId;
        this.materialName = materialName;
        this.designColor = false;
    }

    public MaterialBean(String materialName, String materialId,boolean designColor) {
        this.materialId = materialId;
        this.materialName = materialName;
        this.designColor = designColor;
    }

    public boolean isDesignColor() {
        return designColor;
    }

    public void setDesignColor(boolean designColor) {
        this.designColor = designColor;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getMaterialId() {
        return materialId;
    }


    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }
}
