package com.caldadex.ts.ui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Keeps a popup menu free of separators that are adjacent, leading or trailing as items appear and
 * disappear. componentShown and componentHidden act only when this listener is added to the menu's
 * items. The constructor registers only popup and container listeners.
 */
public class SeparatorComponentListener extends ComponentAdapter{

        private final JPopupMenu jpm;

        /**
         * Reset by any add or remove. The next time the popup opens, a full
         * hideDuplicateSeparators pass runs once.
         */
        private boolean valid=false;

        public SeparatorComponentListener(final JPopupMenu jpm){
            this.jpm=jpm;
            this.jpm.addPopupMenuListener(new PopupMenuListener(){

                public void popupMenuWillBecomeVisible(PopupMenuEvent e){
                    if( !valid ) {
                        valid=true;
                        hideDuplicateSeparators();
                    }
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
                    //Not used
                }

                public void popupMenuCanceled(PopupMenuEvent e){
                    //Not used
                }
            });
            this.jpm.addContainerListener(new ContainerListener(){

                public void componentRemoved(ContainerEvent e){
                    valid=false;
                }

                public void componentAdded(ContainerEvent e){
                    valid=false;
                }
            });
        }

        @Override
        public void componentShown(ComponentEvent e){
            Component source=e.getComponent();
            // Ignores components that are not direct children of this menu.
            if( source != null && source.getParent() == this.jpm ) {
                //if we are showing an item of our menu, this may affect the visibility of the separators of our menu
                //so we need to recheck every separator of the menu.

                int lastVisibleComponentIndex=-1;
                // Before the source, these track a hidden separator that follows the latest
                // visible item. A visible separator resets both.
                int lastHiddenSeparatorIndex=-1;
                //this flag will be set when we found the source component
                boolean foundSource=false;
                //iterate the components of the menu
                for( int i=0;i < jpm.getComponentCount();i++ ) {
                    Component c=jpm.getComponent(i);
                    // After the source, the scan stops at the first visible separator. It also
                    // stops at the first visible item, first showing any hidden separator seen
                    // before that item.
                    if( c != source ) {
                        //are we after the source component
                        if( foundSource ) {
                            //are we looking at a separator ?
                            if( c instanceof JPopupMenu.Separator ) {
                                //yes, is it visible ?
                                if( c.isVisible() ) {
                                    //yes, this is the next visible element after the source component
                                    //since it is a separator, there is no need to continue as the source component has no neighbors
                                    break;
                                }
                                //we are looking at a separator, but it is hidden, so we keep the info in case the source component is visible
                                lastHiddenSeparatorIndex=i;
                            } else {
                                //we are looking at a non hidden visible component, we now know who is the right separator so we set it to visible
                                //and we can stop the iteration since the duplicate separators have been dealt with
                                if( c.isVisible() ) {
                                    if( lastHiddenSeparatorIndex != -1 ) {
                                        // Example: with [B shown now, sep hidden, C visible], that
                                        // separator becomes visible.
                                        jpm.getComponent(lastHiddenSeparatorIndex).setVisible(true);
                                    }
                                    break;
                                }
                            }
                        } else {
                            //we are before the source component
                            //are we looking at a separator ?
                            if( c instanceof JPopupMenu.Separator ) {
                                //yes, we are looking at a separator, lets check if it is visible or not
                                if( !c.isVisible() ) {
                                    //this separator is hidden, but it may have to be shown once the source component is displayed
                                    lastHiddenSeparatorIndex=i;
                                } else {
                                    //we found a visible separator, so we reset what we know about our ancestors separators
                                    lastHiddenSeparatorIndex=-1;
                                    // A visible separator already splits the items, so no hidden
                                    // separator before it is needed.
                                    lastVisibleComponentIndex=-1;
                                }
                            } else {
                                if( c.isVisible() ) {
                                    //we found a component, it s ancestor separator shall be displayed when the source component is showed
                                    lastVisibleComponentIndex=i;
                                    // A separator only matters if it lies after this visible item,
                                    // so older candidates are dropped.
                                    lastHiddenSeparatorIndex=-1;
                                }
                            }
                        }
                    } else {
                        //we found our source component
                        //if we need to display a separator (left or right), do so now
                        if( lastVisibleComponentIndex != -1 && lastHiddenSeparatorIndex != -1 ) {
                            // Example: with [A visible, sep hidden, B shown now], that separator
                            // becomes visible.
                            jpm.getComponent(lastHiddenSeparatorIndex).setVisible(true);
                        }
                        //reset the data
                        lastHiddenSeparatorIndex=-1;
                        lastVisibleComponentIndex=-1;
                        foundSource=true;
                    }
                }
                // Resizes the popup to fit the items that are visible now.
                jpm.pack();
            }
        }

        @Override
        public void componentHidden(ComponentEvent e){
            // Hiding an item can leave two separators next to each other, or one at either end.
            // The full pass removes them.
            hideDuplicateSeparators();
            jpm.pack();
        }

        public void hideDuplicateSeparators(){
            // This pass only ever hides. A visible separator stays only if a visible item comes
            // before it and no other kept separator has appeared since. Leading separators are
            // hidden too, e.g. [sep, A, sep, sep, B, sep] keeps only the first separator after A.
            int lastVisibleSeparatorIndex=-1;
            int lastVisibleComponentIntex=-1;
            //iterate menu components to check for duplicate separators
            for( int i=0;i < jpm.getComponentCount();i++ ) {
                //get component at index
                Component c=jpm.getComponent(i);
                //are we looking at a separator ?
                if( c instanceof JPopupMenu.Separator ) {
                    //yes, so now lets check it's visibility, are we looking at a visible separator ?
                    if( c.isVisible() ) {
                        //yes, if we have already found a visible separator, we need to hide this new separator
                        //we do not hide any separator until we have found a preceding visible component
                        //eg: separator-separator-separator-component-separator-separator is valid
                        if( lastVisibleSeparatorIndex == -1 && lastVisibleComponentIntex != -1 ) {
                            //no previous separator, set current as last one
                            lastVisibleSeparatorIndex=i;
                        } else {
                            //set as none visible
                            c.setVisible(false);
                        }
                    }
                } else {
                    //are we looking at a visible component ?
                    if( c.isVisible() ) {
                        //yes, this component may be displayed along separators
                        lastVisibleComponentIntex=i;
                        //we need no visible separator as we found a visible component
                        lastVisibleSeparatorIndex=-1;
                    }
                }
            }
            //finally, if we found a trailing visible separator, set it as hidden
            if( lastVisibleSeparatorIndex != -1 ) {
                // The last kept separator has no visible item after it.
                jpm.getComponent(lastVisibleSeparatorIndex).setVisible(false);
            }
        }
    }
