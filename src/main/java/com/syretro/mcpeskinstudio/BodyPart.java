/*
 * Maps each part of the player model to six face rectangles on the skin texture. Each constant's
 * constructor works these out from the box's texture origin and its width, height and depth, and
 * stores them in a table indexed by side. Each nested enum reads one constant's table by its own
 * ordinal, so its constant order must stay FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM. The Face
 * interface lets callers treat any of these enums alike: its default methods forward position and
 * size to the looked-up section and turn the constant's name into a title-case label.
 */
package com.syretro.mcpeskinstudio;

import java.util.Locale;

/**
 * The boxes of the player model on the 64x64 skin texture. Left and right are from the viewer's
 * side: LEFT_ARM is the arm at the top right of the texture, the only arm a 32-pixel-high skin
 * has. The nested tables list each part's faces in side order (FRONT, RIGHT, BACK, LEFT, TOP,
 * BOTTOM), so a face's ordinal is its side number.
 */
public enum BodyPart {
    /**
     * Arguments are u, v, width, height and depth in texture pixels. For HEAD this gives FRONT at
     * (8,8), RIGHT at (16,8), BACK at (24,8), LEFT at (0,8), TOP at (8,0) and BOTTOM at (16,0),
     * each 8x8.
     */
    HEAD(0, 0, 8, 8, 8, "Head"),
    HAT(32, 0, 8, 8, 8, "Hat"),
    BODY(16, 16, 8, 12, 4, "Body"),
    JACKET(16, 32, 8, 12, 4, "Body Overlay"),
    LEFT_ARM(40, 16, 4, 12, 4, "Left Arm"),
    RIGHT_ARM(32, 48, 4, 12, 4, "Right Arm"),
    LEFT_SLEEVE(40, 32, 4, 12, 4, "Left Arm Overlay"),
    RIGHT_SLEEVE(48, 48, 4, 12, 4, "Right Arm Overlay"),
    /**
     * The Alex constants share their origins with the standard arms and sleeves but are 3 wide.
     * Their rectangles therefore overlap the standard ones, and RIGHT, BACK and BOTTOM shift left
     * by one pixel. For example, ALEX_LEFT_ARM has RIGHT at (47,20) and BACK at (51,20), where
     * LEFT_ARM has them at (48,20) and (52,20).
     */
    ALEX_LEFT_ARM(40, 16, 3, 12, 4, "Alex Left Arm"),
    ALEX_RIGHT_ARM(32, 48, 3, 12, 4, "Alex Right Arm"),
    ALEX_LEFT_SLEEVE(40, 32, 3, 12, 4, "Alex Left Arm Overlay"),
    ALEX_RIGHT_SLEEVE(48, 48, 3, 12, 4, "Alex Right Arm Overlay"),
    LEFT_LEG(0, 16, 4, 12, 4, "Left Leg"),
    RIGHT_LEG(16, 48, 4, 12, 4, "Right Leg"),
    LEFT_LEG_OVERLAY(0, 32, 4, 12, 4, "Left Leg Overlay"),
    RIGHT_LEG_OVERLAY(0, 48, 4, 12, 4, "Right Leg Overlay");

    /**
     * Built once per constant and returned as is by getBodyPartSection, never copied.
     * BodyPartSection has no setters, so callers cannot alter the table's rectangles through it.
     */
    private final BodyPartSection[] sections;
    private final String displayName;

    /**
     * A box at texture origin (u, v) that is width wide, height high and depth deep.
     */
    BodyPart(int u, int v, int width, int height, int depth, String displayName) {
        this.displayName = displayName;
        // Side faces sit in a row one depth below the origin, in the order LEFT, FRONT, RIGHT,
        // BACK from the texture's left edge. TOP and BOTTOM sit above FRONT and RIGHT. Traced for
        // BODY(16,16,8,12,4): FRONT is (20,20) 8x12, RIGHT (28,20) 4x12, BACK (32,20) 8x12, LEFT
        // (16,20) 4x12, TOP (20,16) 8x4 and BOTTOM (28,16) 8x4.
        sections = new BodyPartSection[] {
                new BodyPartSection(u + depth, v + depth, width, height),
                new BodyPartSection(u + depth + width, v + depth, depth, height),
                new BodyPartSection(u + 2 * depth + width, v + depth, width, height),
                new BodyPartSection(u, v + depth, depth, height),
                new BodyPartSection(u + depth, v, width, depth),
                new BodyPartSection(u + depth + width, v, width, depth)
        };
    }

    /**
     * Returns the face on the given side: 0 FRONT, 1 RIGHT, 2 BACK, 3 LEFT, 4 TOP, 5 BOTTOM.
     */
    public BodyPartSection getBodyPartSection(int side) {
        // A side outside 0..5 throws ArrayIndexOutOfBoundsException; nothing clamps it.
        return sections[side];
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * One face in a part's table. The rectangle comes from getBodyPartSection and the display name
     * from the constant's name ("Front", "Right", ...).
     */
    public interface Face {
        /**
         * Only this method needs an implementation in the nested enums, because every Java enum
         * already supplies name().
         */
        BodyPartSection getBodyPartSection();

        String name();

        default int getStartX() {
            return getBodyPartSection().getStartX();
        }

        default int getStartY() {
            return getBodyPartSection().getStartY();
        }

        default int getWidth() {
            return getBodyPartSection().getWidth();
        }

        default int getHeight() {
            return getBodyPartSection().getHeight();
        }

        default String getDisplayName() {
            // Keeps the first letter and lower-cases the rest, so "BOTTOM" becomes "Bottom".
            // Locale.ROOT keeps the result the same whatever the device's language is.
            return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
        }
    }

    public enum HeadSkin implements Face {
        /**
         * The ordinal of each constant is used as the side index, so reordering these constants
         * (here or in any sibling enum) changes which rectangle each one returns.
         */
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return HEAD.getBodyPartSection(ordinal());
        }
    }

    public enum HatSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return HAT.getBodyPartSection(ordinal());
        }
    }

    public enum BodySkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return BODY.getBodyPartSection(ordinal());
        }
    }

    public enum JacketSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return JACKET.getBodyPartSection(ordinal());
        }
    }

    public enum LeftArmSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return LEFT_ARM.getBodyPartSection(ordinal());
        }
    }

    public enum RightArmSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return RIGHT_ARM.getBodyPartSection(ordinal());
        }
    }

    public enum LeftSleeveSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return LEFT_SLEEVE.getBodyPartSection(ordinal());
        }
    }

    public enum RightSleeveSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return RIGHT_SLEEVE.getBodyPartSection(ordinal());
        }
    }

    public enum AlexLeftArmSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return ALEX_LEFT_ARM.getBodyPartSection(ordinal());
        }
    }

    public enum AlexRightArmSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return ALEX_RIGHT_ARM.getBodyPartSection(ordinal());
        }
    }

    public enum AlexLeftSleeveSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return ALEX_LEFT_SLEEVE.getBodyPartSection(ordinal());
        }
    }

    public enum AlexRightSleeveSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return ALEX_RIGHT_SLEEVE.getBodyPartSection(ordinal());
        }
    }

    public enum LeftLegSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return LEFT_LEG.getBodyPartSection(ordinal());
        }
    }

    public enum RightLegSkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return RIGHT_LEG.getBodyPartSection(ordinal());
        }
    }

    public enum LeftLegOverlaySkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return LEFT_LEG_OVERLAY.getBodyPartSection(ordinal());
        }
    }

    public enum RightLegOverlaySkin implements Face {
        FRONT, RIGHT, BACK, LEFT, TOP, BOTTOM;

        @Override
        public BodyPartSection getBodyPartSection() {
            return RIGHT_LEG_OVERLAY.getBodyPartSection(ordinal());
        }
    }
}
