/*
 * Builds a tree of layout nodes from JSON. parse fills a node in place with name, position, size,
 * opacity and a nested DynamicTemplate, then recurses into child objects found inside arrays held
 * by an outer array. Each node owns its children list, and that list stays null until addChild
 * first runs, so getChildren returns null for leaf nodes.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleNode {

    private float posX;
    private float posY;

    private float width;
    private float height;
    private float opacity;

    private String name;
    private DynamicTemplate style;


    /**
     * Created lazily by addChild, so null means no children rather than an empty list.
     */
    private List<StyleNode> children;

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Writes into the caller's node instead of returning one. A null source or target returns at
     * once and leaves the target unchanged.
     */
    public static void parse(JSONObject jsonObject, StyleNode styleNode) {
        if (jsonObject == null) {
            return;
        }
        if (styleNode == null) {
            return;
        }
        styleNode.setName(jsonObject.optString(decode("").intern(), decode("").intern()));
        // Missing or non-numeric geometry fields fall back to 0, so an object without them parses
        // as a zero-sized box at the origin.
        styleNode.setPosX((float) jsonObject.optDouble(decode("").intern(), 0.0f));
        styleNode.setPosY((float) jsonObject.optDouble(decode("").intern(), 0.0f));
        styleNode.setWidth((float) jsonObject.optDouble(decode("").intern(), 0.0f));
        styleNode.setHeight((float) jsonObject.optDouble(decode("").intern(), 0.0f));
        styleNode.setOpacity((float) jsonObject.optDouble(decode("").intern(), 0.0f));
        // A fresh template is attached even when the nested object is absent;
        // DynamicTemplate.parse receives whatever optJSONObject yields, including null.
        DynamicTemplate dynamicTemplate = new DynamicTemplate();
        DynamicTemplate.parse(jsonObject.optJSONObject(decode("").intern()), dynamicTemplate);
        styleNode.setStyle(dynamicTemplate);
        JSONArray jsonArr = jsonObject.optJSONArray(decode("").intern());
        if (jsonArr != null && jsonArr.length() > 0) {
            // Children come grouped in nested arrays
            for (int i = 0; i < jsonArr.length(); i++) {
                Object object = jsonArr.opt(i);
                // Skips null entries and entries whose text equals the decoded marker. Non-array
                // entries also add nothing, so only inner arrays supply children.
                if ((object != null) && !decode("").intern().equals(object.toString())) {
                    if (object instanceof JSONArray) {
                        for (int j = 0; j < ((JSONArray) object).length(); j++) {
                            // optJSONObject yields null for a non-object element, and parse then
                            // returns early, yet the blank child is still appended. For example,
                            // an inner array holding an object and the number 5 adds two children,
                            // and the second has zero geometry.
                            JSONObject json = ((JSONArray) object).optJSONObject(j);
                            StyleNode styleNode1 = new StyleNode();
                            parse(json, styleNode1);
                            styleNode.addChild(styleNode1);
                        }
                    }
                }
            }
        }
    }

    public float getPosY() {
        return posY;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Children keep the order they were read across the inner arrays, and duplicates are not
     * checked.
     */
    public void addChild(StyleNode node) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(node);
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosX() {
        return posX;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StyleNode> getChildren() {
        return children;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public void setStyle(DynamicTemplate style) {
        this.style = style;
    }

    public DynamicTemplate getStyle() {
        return style;
    }

    // Decodes an obfuscated string constant, character by character
    private static String decode(String string) {
        StringBuilder sb = new StringBuilder();
        char[] cs = string.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x4d303));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x59d2f216));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x7b8363ee));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
