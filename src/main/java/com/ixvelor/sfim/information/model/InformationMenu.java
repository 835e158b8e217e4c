/*
 * Describes one menu button as a serializable node whose type, name, id and content come in
 * through the constructor, while subMenu nests further nodes so a whole menu tree travels as one
 * object.
 */
package com.ixvelor.sfim.information.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A menu button of a source; type "menu" opens its sub-menus, other types act on content.
 */
public class InformationMenu implements Serializable {
    private String type;
    private String name;
    private String id;
    private String content;
    /**
     * Stored and returned as the same list, so changes to it show through the getter; null stays
     * null.
     */
    private ArrayList<InformationMenu> subMenu;

    public InformationMenu(String type, String name, String id, String content, ArrayList<InformationMenu> subMenu) {
        this.type = type;
        this.name = name;
        this.id = id;
        this.content = content;
        this.subMenu = subMenu;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<InformationMenu> getSubMenu() {
        return subMenu;
    }
}
