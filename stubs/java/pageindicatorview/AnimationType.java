// Stand-in for PageIndicatorView (com.rd.pageindicatorview, renamed to this package here; not on
// Maven Central): how the selected dot is marked.
package pageindicatorview;

public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
