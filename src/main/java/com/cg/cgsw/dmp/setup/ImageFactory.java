package com.cg.cgsw.dmp.setup;

import javax.swing.ImageIcon;

/**
 * Factory für Icons der Setup-Runtime
 * 
 */
public class ImageFactory {

    private static final ImageFactory INSTANCE = new ImageFactory();

    /**
     * Getter der Instanz
     * 
     * @return {@link #INSTANCE} Factory
     */
    public static ImageFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Gibt ein Icon zum angegebenen Namen zurück
     * 
     * @param iconName Name der gesucht wird
     * @return Icon mit gesuchtem Namen
     */
    public ImageIcon getIcon(String iconName) {
        // Names resolve in the images package on the class path, e.g. "Icon.png" becomes
        // com/cg/cgsw/dmp/setup/images/Icon.png. Each call builds a new icon.
        return new ImageIcon(getClass().getClassLoader().getResource(
                "com/cg/cgsw/dmp/setup/images/" + iconName));
    }

}
