/*
 * String-to-string map copied from the given map at construction, plus a sound-adjustment flag
 * that starts false and, since equals and hashCode come from HashMap, is ignored by map
 * comparison.
 */
package com.caldadex.ts.credit.theme;

import java.util.HashMap;
import java.util.Map;

public class ThemeAudioMap extends HashMap<String, String>{
    private boolean needAdjustSound;

    public ThemeAudioMap(Map<? extends String, ? extends String> m) {
	super(m);
    }

    public boolean isNeedAdjustSound() {
        return needAdjustSound;
    }

    public void setNeedAdjustSound(boolean needAdjustSound) {
        this.needAdjustSound = needAdjustSound;
    }
}
