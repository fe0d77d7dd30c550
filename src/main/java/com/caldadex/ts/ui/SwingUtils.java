/*
 * Static helpers for Java2D rendering hints and for keeping a rectangle on screen. A shared hint
 * set is built once at class load: it starts with text antialiasing on and adds any font hints the
 * desktop reports. forceAntiTextAliasing applies that set, while forceAntiAliasing switches shape
 * antialiasing. scootchOver shifts a rectangle up and left so its far edges fit inside the screen
 * holding its top-left corner.
 */
package com.caldadex.ts.ui;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

public class SwingUtils{

    static final RenderingHints aaHints=new RenderingHints(
            RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    static {
        @SuppressWarnings( "unchecked" )
        Map desktopHints=(Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if( desktopHints != null ) {
            aaHints.putAll(desktopHints);
        }
    }

    public static void forceAntiTextAliasing(java.awt.Graphics g){
        if( aaHints != null && g instanceof Graphics2D ) {
            ((Graphics2D)g).addRenderingHints(aaHints);
        }
    }

    public static void forceAntiAliasing(java.awt.Graphics g){
        forceAntiAliasing(g, true);
    }

    public static void forceAntiAliasing(java.awt.Graphics g,boolean on){
        if( g instanceof Graphics2D ) {
            Graphics2D g2=(Graphics2D)g;
            Object value=on ? RenderingHints.VALUE_ANTIALIAS_ON
                    : RenderingHints.VALUE_ANTIALIAS_OFF;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,value);
        }
    }

    public static Point scootchOver(Point location,Dimension size){
        return scootchOver(new Rectangle(location, size));
    }

    public static Point scootchOver(Rectangle bounds){
        Point result=bounds.getLocation();
        GraphicsDevice[] gDevices=GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        for( GraphicsDevice gDevice : gDevices ) {
            GraphicsConfiguration gConf=gDevice.getDefaultConfiguration();
            Rectangle screenBounds=gConf.getBounds();
            // Only the screen containing the top-left corner is used; if no screen contains it,
            // the original location is returned unchanged.
            if( screenBounds.contains(bounds.getLocation()) ) {
                // Moves the box back only, never forward. On a 0,0,1920x1080 screen, a 300x200 box
                // at (1800,1000) moves to (1620,880). A box wider than the screen ends up left of
                // the screen's origin.
                result.setLocation(
                        Math.min(bounds.x + bounds.width,screenBounds.x + screenBounds.width) - bounds.width,
                        Math.min(bounds.y + bounds.height,screenBounds.y + screenBounds.height) - bounds.height);
                break;
            }
        }
        return result;
    }
}
