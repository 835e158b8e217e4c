/*
 * State of one selectable item with a label, a count, a size and selected and enabled flags, fixed
 * when the object is built since the class has no setters.
 */
package com.ixvelor.sfim.main.model;

public class ItemState {
    private String label;
    private int count;
    private int size;
    private boolean selected;
    private boolean enabled;

    /**
     * Gives a null label, zero numbers and false flags.
     */
    public ItemState() {
    }

    /**
     * The arguments are stored in the order label, count, size, selected, enabled, so swapping the
     * two ints or the two booleans compiles but misassigns them.
     */
    public ItemState(String label, int count,int size, boolean selected, boolean enabled) {
        this.label = label;
        this.count = count;
        this.size = size;
        this.selected = selected;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public int getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
