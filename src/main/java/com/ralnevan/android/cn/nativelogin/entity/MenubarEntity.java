/*
 * Describes a menu bar with three values: whether it exists, whether it can be hidden, and an int
 * location. praseFromJson builds one from a JSONObject, and toJSONString writes it back out as
 * text.
 */
package com.ralnevan.android.cn.nativelogin.entity;

import org.json.JSONObject;

public class MenubarEntity {
    private boolean hasMenubar;
    private boolean hideable;
    private int location;
    public MenubarEntity(boolean hasMenubar, boolean hideable, int location) {
        super();
        this.hasMenubar = hasMenubar;
        this.hideable = hideable;
        this.location = location;
    }
    
    public MenubarEntity(){
        
    }
    
    public boolean isHasMenubar() {
        return hasMenubar;
    }
    public void setHasMenubar(boolean hasMenubar) {
        this.hasMenubar = hasMenubar;
    }
    public boolean isHideable() {
        return hideable;
    }
    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }
    public int getLocation() {
        return location;
    }
    public void setLocation(int location) {
        this.location = location;
    }
    
    /**
     * Returns null for a null object. Missing keys fall back to hasMenubar false, hideable true
     * and location 0.
     */
    public static MenubarEntity praseFromJson(JSONObject json) {
        MenubarEntity menubarEntity = null;
        if (json != null) {
            menubarEntity = new MenubarEntity(json.optBoolean("hasMenubar", false), 
                    json.optBoolean("hideable", true), json.optInt("location", 0));
        }
        
        return menubarEntity;
    }
    
    /**
     * Every value is written as a quoted string, not a JSON boolean or number, e.g.
     * {"hasMenubar":"true","hideable":"false","location":"2"}.
     */
    public String toJSONString() {
        return "{" + "\"hasMenubar\":\"" + hasMenubar + "\",\"hideable\":\"" + hideable + "\",\"location\":\"" + location +"\"}";
    }
}
