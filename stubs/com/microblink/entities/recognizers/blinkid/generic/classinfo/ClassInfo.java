// Stand-in for the document-scanning SDK's document class (country, region and type of a recognized document).
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public final class ClassInfo {
    private final Country country;
    private final Region region;
    private final Type type;

    public ClassInfo(Country country, Region region, Type type) {
        this.country = country;
        this.region = region;
        this.type = type;
    }

    public Country getCountry() {
        return country;
    }

    public Region getRegion() {
        return region;
    }

    public Type getType() {
        return type;
    }
}
