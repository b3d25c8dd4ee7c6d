/*
 * Editing tools that PixelGridView checks; all three constants leave buttonId at 0.
 */
package com.syretro.mcpeskinstudio;

public enum Tool {

    ERASER,
    PENCIL,
    COLOR_PICKER;

    private int buttonId;

    Tool(){}

    Tool(int buttonId) {
        this.buttonId = buttonId;
    }

    public int getButtonId() {
        return buttonId;
    }

}
