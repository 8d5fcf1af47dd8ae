package com.twofortyfouram.resources;

/**
 * Integer ids for the plug-in string resources, kept in the nested Strings class. They are
 * compile-time constants, so Java copies the values into every caller. Changing one means
 * recompiling each class that uses it.
 */
public final class PluginResources {

    /**
     * Constants for the string resources used by the plug-in screens.
     * <ul>
     * <li>{@link #twofortyfouram_locale_breadcrumb_format}</li>
     * <li>{@link #twofortyfouram_locale_breadcrumb_separator}</li>
     * <li>{@link #twofortyfouram_locale_menu_dontsave}</li>
     * <li>{@link #twofortyfouram_locale_menu_help}</li>
     * <li>{@link #twofortyfouram_locale_menu_save}</li>
     * </ul>
     */
    public static final class Strings {

        /**
         * Breadcrumb title format.
         */
        public static final int twofortyfouram_locale_breadcrumb_format = 2131558483;

        /**
         * Breadcrumb separator.
         */
        public static final int twofortyfouram_locale_breadcrumb_separator = 2131558484;

        /**
         * "Don't Save" menu label.
         */
        public static final int twofortyfouram_locale_menu_dontsave = 2131558485;

        /**
         * "Help" menu label.
         */
        public static final int twofortyfouram_locale_menu_help = 2131558486;

        /**
         * "Save" menu label.
         */
        public static final int twofortyfouram_locale_menu_save = 2131558487;
    }
}
