/*
 * Describes one palette item: name, group, type, size, parameter specs, an enabled flag and four
 * keys that resolve to picture and 3D-object names and titles. Each key lookup reads a properties
 * table from a bundled resource and falls back to the key itself when the table has no entry.
 * Instances are built through the nested Builder, which uses DEFAULT_SIZE unless withSize is
 * called.
 */
package com.miremex.ui;

import com.xj.miremex.components.palletecomposites.ParsePicturesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PaletteItemTemplate {

    private String name;

    private String group;

    private String type;

    private int size;

    private List<ValueSpec> parameters = new ArrayList<ValueSpec>();

    /**
     * Properties resource that maps model keys and model title keys to their values.
     */
    private static final String objectsResourcePath = "/resources/3dobjects.xml";

    /**
     * Properties resource that maps picture keys and picture title keys to their values.
     */
    private static final String picturesResourcePath = "/resources/pictures.xml";

    /**
     * Size the Builder uses when withSize is not called.
     */
    public static final int DEFAULT_SIZE = 100;

    private String pictureKey;

    private String pictureTitleKey;

    private String modelKey;

    private String modelTitleKey;

    private boolean enabled;

    public String getModelName() {
        // Returns null when no key is set, and the key itself when the table has no entry for it.
        if(modelKey == null) return null;
        Properties table = ParsePicturesUtils.getStrings(objectsResourcePath);
        String model = table.getProperty(modelKey);
        return model == null?modelKey:model;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public String getModelTitle() {
        if(modelTitleKey == null) return null;
        Properties table = ParsePicturesUtils.getStrings(objectsResourcePath);
        String model = table.getProperty(modelTitleKey);
        return model == null?modelTitleKey:model;
    }

    public void setModelTitleKey(String modelTitleKey) {
        this.modelTitleKey = modelTitleKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<ValueSpec> getParameters() {
        // Returns the held list, not a copy, so changes made through it alter this template;
        // AgentCreationModel clones the entries before using them.
        return parameters;
    }

    public String getPictureName() {
        if(pictureKey == null) return null;
        Properties table = ParsePicturesUtils.getStrings(picturesResourcePath);
        String image =  table.getProperty(pictureKey);
        return image == null?pictureKey:image;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public void setParameters(List<ValueSpec> parameters) {
        this.parameters = parameters;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPictureTitle() {
        if(pictureTitleKey == null) return null;
        Properties table = ParsePicturesUtils.getStrings(picturesResourcePath);
        String title =  table.getProperty(pictureTitleKey);
        return title == null?pictureTitleKey:title;
    }

    public void setPictureTitleKey(String pictureTitleKey) {
        this.pictureTitleKey = pictureTitleKey;
    }

    private PaletteItemTemplate(Builder builder) {
        super();
        this.name = builder.name;
        this.group = builder.group;
        this.type = builder.type;
        this.size = builder.size;
        // The template takes the builder's list itself, so later withParameters calls on the same
        // builder also add to this template.
        this.parameters = builder.parameters;
        this.pictureKey = builder.pictureKey;
        this.pictureTitleKey = builder.pictureTitleKey;
        this.modelTitleKey = builder.modelTitleKey;
        this.modelKey = builder.modelKey;
        this.enabled = builder.enabled;
    }

    public static class Builder{
        private String name;

        private String group;

        private String type;

        private int size = DEFAULT_SIZE;

        private List<ValueSpec> parameters = new ArrayList<ValueSpec>();

        private String pictureKey;

        private String pictureTitleKey;

        private String modelKey;

        private String modelTitleKey;

        private boolean enabled;

        /**
         * Argument order differs from field order: type comes before group, and the picture title
         * key before the picture key.
         */
        public Builder(String name, String type, String group, String pictureTitle, String picture, String model, String modelTitle, boolean enabled) {
            super();
            this.name = name;
            this.type = type;
            this.group = group;
            this.pictureTitleKey = pictureTitle;
            this.pictureKey = picture;
            this.modelKey = model;
            this.modelTitleKey = modelTitle;
            this.enabled = enabled;
        }

        public Builder withSize(int size){
            this.size = size;
            return this;
        }

        public Builder withParameters(ValueSpec... parameters){
            // Appends to any parameters already added, so calling it twice accumulates both sets.
            Collections.addAll(this.parameters, parameters);
            return this;
        }

        public PaletteItemTemplate build(){
            return new PaletteItemTemplate(this);
        }
    }

    public boolean isEnabled(){
        // Set only through the Builder; no setter changes it afterwards.
        return enabled;
    }

}
