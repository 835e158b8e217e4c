/*
 * Item base: subclasses report an ItemTypes code, and items are enabled unless overridden.
 */
package com.ixvelor.sfim.favor.item;

public abstract class AbsFavorItem {
    public abstract int getItemType();

    public boolean isEnable(){
        return true;
    }
}
