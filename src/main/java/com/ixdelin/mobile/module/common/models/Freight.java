package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's freight template: free, or its delivery modes; when regionSupport, the modes differ by
 * region, each region rule naming the zone codes it covers.
 */
public class Freight {

    private String id;
    private boolean regionSupport;
    private boolean free;
    private List<FreightMode> freightModes;
    private List<Region> regions;

    public boolean isRegionSupport() {
        return regionSupport;
    }

    public boolean isFree() {
        return free;
    }

    public List<FreightMode> getFreightModes() {
        return freightModes == null ? new ArrayList<FreightMode>() : freightModes;
    }

    /** The modes of the region rule that covers this zone code; empty when none does. */
    public List<FreightMode> getModeList(String zoneCode) {
        List<FreightMode> modes = new ArrayList<>();
        if (regions != null) {
            for (Region region : regions) {
                if (region.zoneCodes != null && region.zoneCodes.contains(zoneCode) && region.modes != null) {
                    modes.addAll(region.modes);
                }
            }
        }
        return modes;
    }

    /** A region rule: the zone codes it covers and their modes. */
    public static class Region {
        private List<String> zoneCodes;
        private List<FreightMode> modes;
    }
}
