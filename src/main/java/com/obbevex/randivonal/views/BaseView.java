package com.obbevex.randivonal.views;

/**
 * Interface for Layouts
 */
public interface BaseView {
    /**
     * The label text of a layout, as read and changed by its implementations.
     */
    String getText();
    void setText(String text);
}
