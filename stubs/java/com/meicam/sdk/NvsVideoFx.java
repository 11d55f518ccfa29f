// Stand-in for the Meishe SDK's video effect on a clip; see NvsStreamingContext.
package com.meicam.sdk;

public class NvsVideoFx {
    final String name;
    private float intensity = 1;

    NvsVideoFx(String name) {
        this.name = name;
    }

    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public String toString() {
        return name + " " + intensity;
    }
}
