// Stand-in for Google Maps' TileOverlay: the app only clears and removes one, and the stand-in map draws no tiles.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    public void clearTileCache() {
    }

    public void remove() {
    }
}
