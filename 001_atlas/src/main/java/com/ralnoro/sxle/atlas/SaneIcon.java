package com.ralnoro.sxle.atlas;

import java.awt.Image;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Provides a centralized management
 * of app icons based upon a given key 
 * value. 
 */
public class SaneIcon extends ImageIcon
{
    /** i18n Resource Bundle*/
    static ResourceBundle res = ResourceBundle.getBundle("com.ralnoro.sxle.atlas.Resources");

    /** Create an ImageIcon using the res property key.*/
    public SaneIcon(String resName)
    {
        ClassLoader cl = this.getClass().getClassLoader();
        // The bundle value names a class path resource; an unknown key makes getString throw
        // MissingResourceException.
        String name = res.getString(resName);
        URL url = cl.getResource(name);
        ImageIcon imageIcon = new ImageIcon(url);
        Image image = imageIcon.getImage();
        // The loaded image is copied into this icon.
        setImage(image);
    }
}
