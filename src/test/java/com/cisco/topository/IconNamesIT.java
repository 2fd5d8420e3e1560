/*
 * Checks, from inside the packaged jar, that TopositoryUtils.getIconNames lists the bundled icons,
 * including ones in subfolders such as vxr/port, as bare names that carry neither an icons/ prefix
 * nor a .png suffix.
 */
package com.cisco.topository;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs against the packaged jar, where getIconNames finds the bundled icons.
 */
public class IconNamesIT {

    @Test
    public void listsTheIconsPackagedInTheJar() {
        // Fails first when the class was loaded from a classes folder, since the name checks below
        // only hold for the jar.
        assertTrue(TopositoryUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar"));
        List<String> names = Arrays.asList(TopositoryUtils.getIconNames());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("router", "access_point", "t-connector",
                "vxr/platform", "vxr/shelf", "vxr/linecard", "vxr/plim", "vxr/port", "iosv", "ios_xrv")));
        assertTrue(names.stream().noneMatch(name -> name.endsWith(".png") || name.startsWith("icons/")));
    }
}
