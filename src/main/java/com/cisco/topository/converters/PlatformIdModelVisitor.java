/*
 * Tracks the highest integer id among visited platform components, counting ids that do not parse
 * as 0, and exposes the result once the visit is done.
 */
package com.cisco.topository.converters;

import com.cisco.topository.AbstractModelVisitor;
import com.cisco.topository.model.vxr.PlatformComponent;

/**
 * Collects the highest platform Id
 *
 */
public class PlatformIdModelVisitor extends AbstractModelVisitor {
    /**
     * Stays -1 if no platform component was visited, which tells it apart from a highest id of 0.
     */
    private int myMaxPlatformId = -1;
    
    
    public int getMyMaxPlatformId() {
        return myMaxPlatformId;
    }

    @Override
    public void visitPlatformComponent(PlatformComponent platform) {
        int platformId = 0;

        try {
            platformId = Integer.parseInt(platform.getComponentID());
        } catch (NumberFormatException nfe) {
            // non-numeric ids count as 0
        }

        myMaxPlatformId = Math.max(myMaxPlatformId, platformId);
    }
}
