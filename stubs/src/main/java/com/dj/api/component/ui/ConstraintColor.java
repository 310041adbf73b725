// Stand-in for the app component API module "com.dj.api" (not served by a registry): a palette of shades around one base
// colour. The Companion gives the text, accent and divider palettes: the one the app registered with the IMgr
// registry under the palette's class, else the default shades below.
package com.dj.api.component.ui;

import com.dj.api.api.IMgr;

public interface ConstraintColor {
    int getColor();

    int getSoft();

    int getWeak();

    int getStrong();

    int getTranspose();

    int getTransposeSoft();

    int getTransposeWeak();

    int getTransposeStrong();

    int getVersion();

    Companion Companion = new Companion();

    /** The palette of text; register an instance under this class to replace the default. */
    interface Text extends ConstraintColor {
    }

    /** The palette of the accent colour. */
    interface Accent extends ConstraintColor {
    }

    /** The palette of dividers. */
    interface Divider extends ConstraintColor {
    }

    final class Companion {
        private static final Text TEXT = new DefaultText();
        private static final Accent ACCENT = new DefaultAccent();
        private static final Divider DIVIDER = new DefaultDivider();

        public Text getText() {
            return lookup(Text.class, TEXT);
        }

        public Accent getAccent() {
            return lookup(Accent.class, ACCENT);
        }

        public Divider getDivider() {
            return lookup(Divider.class, DIVIDER);
        }

        private static <T> T lookup(Class<T> cls, T fallback) {
            IMgr mgr = IMgr.Companion.getMgr();
            T registered = mgr != null ? mgr.get(cls) : null;
            return registered != null ? registered : fallback;
        }
    }

    /** Shades given as strong, base, soft, weak; the transposed shades are white ones. */
    abstract class Shades implements ConstraintColor {
        private final int strong;
        private final int color;
        private final int soft;
        private final int weak;

        Shades(int strong, int color, int soft, int weak) {
            this.strong = strong;
            this.color = color;
            this.soft = soft;
            this.weak = weak;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public int getSoft() {
            return soft;
        }

        @Override
        public int getWeak() {
            return weak;
        }

        @Override
        public int getStrong() {
            return strong;
        }

        @Override
        public int getTranspose() {
            return 0xFFFFFFFF;
        }

        @Override
        public int getTransposeSoft() {
            return 0xCCFFFFFF;
        }

        @Override
        public int getTransposeWeak() {
            return 0x99FFFFFF;
        }

        @Override
        public int getTransposeStrong() {
            return 0xFFFFFFFF;
        }

        @Override
        public int getVersion() {
            return 1;
        }
    }

    final class DefaultText extends Shades implements Text {
        DefaultText() {
            super(0xFF222222, 0xFF666666, 0xFF999999, 0xFFBBBBBB);
        }
    }

    final class DefaultAccent extends Shades implements Accent {
        DefaultAccent() {
            super(0xFFE8A200, 0xFFFFCC00, 0xFFFFDB4D, 0xFFFFEB99);
        }
    }

    final class DefaultDivider extends Shades implements Divider {
        DefaultDivider() {
            super(0xFFD9D9D9, 0xFFEEEEEE, 0xFFF2F2F2, 0xFFF7F7F7);
        }
    }
}
