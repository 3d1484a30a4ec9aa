// Stand-in for se.emilsjolander flipview, which no registry serves: how the view answers a flip past its
// first or last page.
package se.emilsjolander.flipview;

public enum OverFlipMode {
    GLOW,
    RUBBER_BAND
}
